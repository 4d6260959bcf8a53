package ru.quavinia.android.api.vo;

import java.util.List;

import ru.quavinia.android.vo.PaymentMethod;

/**
 * The ways to pay for coins.
 */
public class PayCashMethods {

    private List<PaymentMethod> methods;

    public List<PaymentMethod> getMethods() {
        return methods;
    }
}
