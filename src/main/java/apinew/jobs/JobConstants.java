/*
 * Declares one string constant for jobs in this package.
 */
package apinew.jobs;

public interface JobConstants {
    String RESPONSE_IS_NOT_REACHABLE = "ping end point is not reachable";
}
