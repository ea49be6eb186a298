/*
 * Contract for a server request: its endpoint URL, encoded parameters, response parsing and
 * delivery.
 */
package kr.rendavex.shopping.login;

public interface ApiRequest
{
    void send();
    String getUrl();
    String buildParams();
    void parseResponse(String response);
}
