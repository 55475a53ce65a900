/*
 * Fetches a page of the merchant's transactions with a GET, filtered by the given parameters. The
 * constructor turns the paging and filter values into the endpoint's query, so the request is
 * fixed once the service exists. fetchTransactionList only stores the listener and sends the
 * request.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.transactionprovider.FilterParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;

public final class TransactionListService extends AbstractSydatraProvider {

    public TransactionListService(
            DeviceInformation deviceInformation,
            ProviderOptions providerOptions,
            BackendServiceContext serviceConfig,
            FilterParameters filterParameters,
            boolean fetchFullDetails,
            int offset,
            int limit,
            ReceiptParameters queryContext
            ) {
        super(deviceInformation, providerOptions, serviceConfig);
        
        // Only the query of the built URL is read below; the builder collects the name and value
        // pairs in the order they are added.
        HttpUrl.Builder url = new HttpUrl.Builder()
        	    .scheme("http")
        	    .host("localhost");
        
        // Offset and limit are always sent, so the query is never empty, e.g. offset 0 and limit
        // 20 start it as "offset=0&limit=20".
        url.addQueryParameter("offset", String.valueOf(offset))
				.addQueryParameter("limit",	String.valueOf(limit));

        // Each filter is added only when it is set; a null filter leaves its parameter out
        // entirely.
        if (filterParameters.getCustomIdentifier() != null) {
            url.addQueryParameter("customIdentifier", filterParameters.getCustomIdentifier());
        }

        if(filterParameters.getStartDate() != null) {
            url.addQueryParameter("startDate", formatDate(filterParameters.getStartDate()));
        }

        if(filterParameters.getEndDate() != null) {
            url.addQueryParameter("endDate", formatDate(filterParameters.getEndDate()));
        }

        if(filterParameters.getSerialNumber() != null) {
            url.addQueryParameter("serialNo", filterParameters.getSerialNumber());
        }

        String queryString = url.build().query();

        // The fields query is joined with "&", which relies on the paging parameters always being
        // present before it.
        if(fetchFullDetails) {
            ReceiptQueryBuilder receiptQueryBuilder = new ReceiptQueryBuilder();
            queryString = queryString + "&" +receiptQueryBuilder.buildFieldsParameter(queryContext);
        }

        setEndPoint("merchants/" + providerOptions.getMerchantIdentifier() + "/transactions?" + queryString);
    }
    
    public void fetchTransactionList(HttpServiceListener httpServiceListener) {
    	this.httpServiceListener = httpServiceListener;
    	getJson(createServiceUrl(), BackendTransactionListResponseDTO.class);
    }

    private String formatDate(Date date) {
        // Formats in the device's default time zone, and Locale.US keeps the digits ASCII whatever
        // the device locale is. A new SimpleDateFormat is made for each call, so no instance of
        // this non-thread-safe class is shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.US);
        return format.format(date.getTime());
    }
}
