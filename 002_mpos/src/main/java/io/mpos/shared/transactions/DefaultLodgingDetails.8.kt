package io.mpos.shared.transactions

import io.mpos.transactions.LodgingDetails

/**
 * Declares no members, so it only has what LodgingDetails itself defines.
 */
class DefaultLodgingDetails : LodgingDetails
