package in.renroto.teamregistrationlib.api;

/**
 * Declares no methods, so it imposes nothing on extending types.
 */
public interface ApiInterface {

    // Currently no common methods
}
