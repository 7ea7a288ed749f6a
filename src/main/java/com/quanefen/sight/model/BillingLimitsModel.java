/*
 * Turns server billing limits, each keyed by an age threshold, into contiguous age ranges that
 * each carry a limit. The constructor sorts the given list in place by age. Each entry then
 * becomes a range from the previous threshold (or 0 for the first) up to one below its own age,
 * using its own limit. A last range starting at the highest age is appended with maxAge 0 and
 * limit 0.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.BillingLimitsDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BillingLimitsModel implements Serializable {
    public List<BillingLimits> billingLimits = new ArrayList<>();

    public BillingLimitsModel(List<BillingLimitsDto.BillingLimits> serverBillingLimits) {
        setup(serverBillingLimits);
    }

    private void setup(List<BillingLimitsDto.BillingLimits> serverBillingLimits) {
        // Make sure they are in right order based on the age.
        Collections.sort(serverBillingLimits, new Comparator<BillingLimitsDto.BillingLimits>() {
            @Override
            public int compare(BillingLimitsDto.BillingLimits serverData, BillingLimitsDto.BillingLimits target) {
                return serverData.age.compareTo(target.age);
            }
        });

        // i is advanced inside the end check below. Example: ages 20 and 30 with limits 5000 and
        // 10000 give [0..19, 5000], [20..29, 10000], [30..0, 0]. An empty list adds nothing.
        for (int i = 0; i < serverBillingLimits.size(); ) {
            BillingLimitsDto.BillingLimits billingLimit = serverBillingLimits.get(i);
            BillingLimits client = null;

            if (i - 1 >= 0) {
                BillingLimitsDto.BillingLimits previousBillingLimit = serverBillingLimits.get(i - 1);
                client = new BillingLimits((previousBillingLimit.age), (billingLimit.age - 1), billingLimit.limit);
            } else {
                client = new BillingLimits(0, (billingLimit.age - 1), billingLimit.limit);
            }
            billingLimits.add(client);

            if (++i == serverBillingLimits.size()) { // For max age.
                // This entry's maxAge of 0 is below its minAge whenever the age is positive, so
                // readers must not treat it as a normal minAge..maxAge range.
                billingLimits.add(new BillingLimits(billingLimit.age, 0, 0));
            }
        }
    }

    public static class BillingLimits implements Serializable {
        public int minAge;
        public int maxAge;
        public int limit;

        public BillingLimits(int minAge, int maxAge, int limit) {
            this.minAge = minAge;
            this.maxAge = maxAge;
            this.limit = limit;
        }
    }


}
