/*
 * Lists a merchant's transactions page by page. The constructor turns offset, limit, an optional
 * custom identifier and optional date bounds into a query and may append the receipt query. It
 * fixes the endpoint there, so fetchList only sets the listener and issues a GET.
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

public final class TransactionListRequest extends AbstractSydatraProvider {

    public TransactionListRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                  ServiceWrapper serviceWrapper, FilterParameters filterParameters, boolean withReceiptOptions, int offset, int limit, ReceiptParameters transactionSettings) {
        super(deviceInformation, providerOptions, serviceWrapper);
        // The builder is only used to encode the query string
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("http")
                .host("localhost");

        // Offset and limit are always sent; offset 20 and limit 10 give offset=20&limit=10.
        builder.addQueryParameter("offset", String.valueOf(offset))
                .addQueryParameter("limit", String.valueOf(limit));
        // A null filter field adds no parameter, so the backend applies no bound for it.
        if (filterParameters.getCustomIdentifier() != null) {
            builder.addQueryParameter("customIdentifier", filterParameters.getCustomIdentifier());
        }

        if (filterParameters.getStartDate() != null) {
            builder.addQueryParameter("startDate", formatDate(filterParameters.getStartDate()));
        }
        if (filterParameters.getEndDate() != null) {
            builder.addQueryParameter("endDate", formatDate(filterParameters.getEndDate()));
        }
        // The dummy scheme and host are discarded; only the query, without its leading '?', is
        // kept.
        String filter = builder.build().query();
        if (withReceiptOptions){
            // The '&' joiner is safe because the filter always holds at least offset and limit.
            filter +="&"+ new ReceiptOptionsBuilder().buildReceiptQuery(transactionSettings);
        }
        // The merchant identifier is read directly from providerOptions here, while other requests
        // call getMerchantIdentifier.
        String endPoint = "merchants/" + providerOptions.getMerchantIdentifier() + "/transactions?" + filter;
        this.setEndPoint(endPoint);
    }

    public void fetchList(HttpServiceListener listener) {
        httpServiceListener = listener;
        getJson(createServiceUrl(), BackendTransactionListResponseDTO.class);
    }

    private String formatDate(Date toFormat) {
        // The pattern puts a literal '+' between date and time. Formatting uses a fixed US locale
        // and the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.US);
        // getTime passes the epoch milliseconds, which DateFormat.format accepts as a Number;
        // creating the formatter per call means no SimpleDateFormat instance is shared.
        return sdf.format(toFormat.getTime());
    }
}
