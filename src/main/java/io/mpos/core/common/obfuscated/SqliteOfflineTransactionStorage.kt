/*
 * Keeps offline transactions as JSON rows through SQLite queries, and every read and write is
 * scoped to one merchant id. On write a Transaction is converted to LocalOfflineTransactionDTO and
 * encoded; on read the DTO is decoded and converted back. Each public operation passes its query
 * to runOnDispatcher. That function runs it on the given dispatcher, IO by default, and turns the
 * result into a CommonResult, so exceptions come back as error results instead of being thrown.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.persistence.OfflineTransactionsQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SqliteOfflineTransactionStorage(
  private val merchantId: String,
  private val databaseQueries: OfflineTransactionsQueries,
  private val transactionToDtoConverter: TransactionToOfflineTransactionDtoConverter,
  private val dtoToTransactionConverter: OfflineTransactionDtoToTransactionConverter,
  private val jsonFormat: Json = backendObjectMapper,
  private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
  private val providerMode: ProviderMode,
) : TransactionService {

  /**
   * Inserts a new row holding the serialized transaction, keyed by its identifier and this
   * merchant and tagged with the provider mode name.
   */
  override suspend fun voidTransaction(transaction: Transaction): CommonResult<Unit, MposError> =
    runOnDispatcher {
      val transactionAsString: String = serializeTransaction(transaction)
      databaseQueries.insert(
        transactionId = transaction.identifier,
        merchantId = merchantId,
        transactionJson = transactionAsString,
        provider = providerMode.name,
      )
    }

  /**
   * Rewrites the stored JSON only when a row for this identifier and merchant exists. If there is
   * no row, ?.run yields null and the caller gets TRANSACTION_REFERENCE_NOT_FOUND.
   */
  override suspend fun refundTransaction(transaction: Transaction): CommonResult<Unit, MposError> =
    runOnDispatcher {
      val transactionId: String = transaction.identifier
      databaseQueries
        .selectById(
          transactionId = transactionId,
          merchantId = merchantId,
        )
        .executeAsOneOrNull()
        ?.run {
          val serializedTransaction: String = serializeTransaction(transaction)
          databaseQueries.update(
            merchantId = merchantId,
            transactionId = transaction.identifier,
            transactionJson = serializedTransaction,
          )
        }

    }

  /**
   * Selects only the row ids of one page, then deletes those rows. For example, offset 0 and limit
   * 50 removes up to the first 50 rows in select's order. An empty page skips the delete, and the
   * if-expression's Unit still counts as success.
   */
  override suspend fun updateBatch(offset: Int, limit: Int): CommonResult<Unit, MposError> =
    runOnDispatcher {
      val deleteCandidates: List<Long> =
        databaseQueries
          .select(
            merchantId = merchantId,
            limit = limit.toLong(),
            offset = offset.toLong(),
            mapper = { id, _ -> id },
          )
          .executeAsList()

      if (deleteCandidates.isNotEmpty()) {
        databaseQueries.delete(
          ids = deleteCandidates
        )
      }
    }

  /**
   * Removes every row of this merchant only, leaving other merchants' rows untouched.
   */
  override suspend fun flush(): CommonResult<Unit, MposError> =
    runOnDispatcher {
      databaseQueries.deleteAll(merchantId)
    }

  /**
   * A missing row gives TRANSACTION_REFERENCE_NOT_FOUND. A JSON decoding or conversion exception
   * is caught by runOnDispatcher and returned as a wrapped error.
   */
  override suspend fun findTransaction(identifier: String, deepLoading: Boolean): CommonResult<Transaction, MposError> =
    runOnDispatcher {
      databaseQueries
        .selectById(
          transactionId = identifier,
          merchantId = merchantId,
        )
        .executeAsOneOrNull()
        ?.let { transactionJsonString ->
          dtoToTransactionConverter.createTransaction(jsonFormat.decodeFromString<LocalOfflineTransactionDTO>(transactionJsonString), deepLoading)
        }
    }

  /**
   * ifEmpty turns an empty page into null. So requesting past the last row returns
   * TRANSACTION_REFERENCE_NOT_FOUND, not an empty list.
   */
  override suspend fun fetchTransactions(offset: Int, limit: Int, deepLoading: Boolean): CommonResult<List<Transaction>, MposError> =
    runOnDispatcher {
      databaseQueries
        .select(
          merchantId = merchantId,
          limit = limit.toLong(),
          offset = offset.toLong(),
          mapper = { _, transactionJson: String -> transactionJson }
        )
        .executeAsList()
        .map { transactionJsonString: String ->
          dtoToTransactionConverter.createTransaction(jsonFormat.decodeFromString<LocalOfflineTransactionDTO>(transactionJsonString), deepLoading)
        }.ifEmpty { null }
    }

  // A null result from the block is reported as TRANSACTION_REFERENCE_NOT_FOUND.
  private suspend fun <T> runOnDispatcher(block: () -> T?): CommonResult<T, MposError> = withContext(dispatcher) {
    try {
      block()?.let { result ->
        CommonResult.Success(result)
      } ?: run {
        CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND))
      }
    } catch (queryException: Exception) {
      // Catches everything the block throws, including decoding failures and the cast in
      // serializeTransaction, logs it, and wraps the exception itself in DefaultMposError.
      logError(SQLITE_LOG_TAG, "Can't execute query", queryException)
      CommonResult.Error(DefaultMposError(queryException))
    }
  }

  private fun serializeTransaction(transaction: Transaction): String {
    // The cast requires a DefaultTransaction. Any other Transaction throws ClassCastException
    // here, which runOnDispatcher returns as an error.
    return transactionToDtoConverter.createLocalOfflineTransactionDTO(transaction as DefaultTransaction)
      .let(jsonFormat::encodeToString)
  }

  companion object {
    private const val SQLITE_LOG_TAG = "SqliteOfflineTransactionStorage"
  }
}
