package com.galmera.gameplus.login.model;

/**
 * 国家/地区代码，来自字符串数组 gl_youyun_region_codes 的 "国家 代码 分类" 条目
 */
public class CountryCodeModel {

    private String country;
    private String code;
    private String countrycodeCategoryCategory;

    public CountryCodeModel(String country, String code, String countrycodeCategoryCategory) {
        this.country = country;
        this.code = code;
        this.countrycodeCategoryCategory = countrycodeCategoryCategory;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    public String getCountrycodeCategoryCategory() {
        return countrycodeCategoryCategory;
    }
}
