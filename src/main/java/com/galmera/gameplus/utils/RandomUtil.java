/*
 * Builds random strings by picking characters one at a time from fixed alphabets, with the
 * 32-character key drawn from SecureRandom.
 */
package com.galmera.gameplus.utils;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {

    public final static int RANDOM_SIZE = 32;
    public final static String RANDOM_RULES = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890!@#$%^&*()";
    /**
     * 功能：获取加密密钥
     */
    public static String getRandomKey() {
        int size = RANDOM_RULES.length();
        StringBuffer buffer = new StringBuffer();
        // Each of the 32 characters is chosen independently and uniformly from the 72 symbols of
        // RANDOM_RULES: letters in both cases, digits and ten punctuation marks.
        Random random = new SecureRandom();
        for (int i = 0; i < RANDOM_SIZE; i++) {
            int index = random.nextInt(size);
            buffer.append(RANDOM_RULES.substring(index, index + 1));
        }
        return buffer + "";
    }

    public static String getRandomCharStr(int len) {
        String a = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890";
        return getRandomStr(a,len);
    }

    private static String getRandomStr(String rules,int resultLen){
        int size = rules.length();
        StringBuffer buffer = new StringBuffer();
        // Draws from java.util.Random rather than SecureRandom.
        Random random = new Random();
        for (int i = 0; i < resultLen; i++) {
            int index = random.nextInt(size);
            buffer.append(RANDOM_RULES.substring(index, index + 1));
        }
        return buffer + "";
    }
}
