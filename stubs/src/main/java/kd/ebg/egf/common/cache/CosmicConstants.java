package kd.ebg.egf.common.cache;

/**
 * Stand-in for the platform's cache/match constants.
 */
public class CosmicConstants {

    /** Keys of the receipt JSON that make a match number; [2] is the transaction date. */
    public static final String[] DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY = {"receiptNo", "amount", "transDate"};
}
