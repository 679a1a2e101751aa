package pl.brarerix.mojeing.utils;

import pl.brarerix.mojeing.views.bubble.BubbleUtils;

/**
 * Turns an account's or card's rate into what its bubble shows.
 */
public class RateCalculator {

    private static RateCalculator instance = null;

    protected RateCalculator() {
    }

    public static RateCalculator getInstance() {
        if (instance == null) {
            instance = new RateCalculator();
        }
        return instance;
    }

    /**
     * Formatted as bubble amounts are, so 12.5 gives "12,50". NaN or infinity gives "".
     */
    public String toAmount(double rate) {
        return BubbleUtils.formatAmount(String.valueOf(rate));
    }

    /**
     * The part of the ring the rate fills, in percent: below 0 gives 0, above 100 gives 100.
     */
    public int getRate(int rate) {
        return Math.max(0, Math.min(100, rate));
    }
}
