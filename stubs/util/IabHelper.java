package util;

/**
 * Stand-in for the in-app billing helper of the store's billing library (a billing service, not
 * rebuilt). The app only declares fields of this type and never calls it.
 */
public class IabHelper {
}
