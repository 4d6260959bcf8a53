package ru.quavinia.android.model.cash;

import ru.quavinia.android.api.ErrorApi;

/**
 * The answer to the cash pay-info request: the id of the invoice the server opened for the coins,
 * or the error why it didn't.
 */
public class ResultPay {

    private String invoiceId;

    private ErrorApi<Object> error;

    public String getInvoiceId() {
        return invoiceId;
    }

    public ErrorApi<Object> getError() {
        return error;
    }
}
