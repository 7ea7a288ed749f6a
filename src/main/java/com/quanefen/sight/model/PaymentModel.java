package com.quanefen.sight.model;

import com.quanefen.sight.dto.CurrencyStatusDto;

public class PaymentModel {
    private static final PaymentModel ourInstance = new PaymentModel();

    public static PaymentModel getInstance() {
        return ourInstance;
    }

    private CurrencyStatusDto currencyStatusDto;

    private PaymentModel() {
    }

    public CurrencyStatusDto getCurrencyStatusDto() {
        return currencyStatusDto;
    }

    public void setCurrencyStatusDto(CurrencyStatusDto currencyStatusDto) {
        this.currencyStatusDto = currencyStatusDto;
    }
}
