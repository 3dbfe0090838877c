/*
 * Builds request URLs by appending a path to one static base URL shared by every instance, and
 * maps READ to GET and CREATE to POST.
 */
package im.getsocial.sdk.communication;

public class GetSocialCommunication extends Communication {

    public enum Operation { READ, CREATE }

    private static String baseUrl;

    private final String path;

    public GetSocialCommunication(String path) {
        this.path = path;
    }

    /**
     * Affects every instance, including ones already built, since getUrl reads the base URL on
     * each call.
     */
    public static void setBaseUrl(String baseUrl) {
        GetSocialCommunication.baseUrl = baseUrl;
    }

    public void setOperation(Operation operation) {
        method = operation == Operation.READ ? "GET" : "POST";
    }

    @Override
    String getUrl() {
        return baseUrl + path;
    }
}
