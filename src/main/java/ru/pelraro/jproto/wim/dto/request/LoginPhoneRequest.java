/*
 * Phone-number login request posted as a form to a fixed URL. getContent has the session's request
 * signer turn this object into a query string and wraps it in a FormEncodedBody.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.LoginPhoneResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class LoginPhoneRequest extends WimRequest<LoginPhoneResponse> {

  /**
   * The values passed in belong to each instance, so every request keeps its own.
   */
  private String msisdn;
  /**
   * devId and createAccount are static, so they are the same for every request: k is always DEV_ID
   * and create_account is always 1.
   */
  @ParamName("k")
  private static final String devId = DEV_ID;
  @ParamName("r")
  private String requestId;
  @ParamName("create_account")
  private static final int createAccount = 1;
  @ParamName("sms_code")
  private String smsCode;
  private String client;
  private String trans_id;

  public LoginPhoneRequest(final String msisdn, final String reqId, final String trans_id, final String sms_code, final String client) {
    this.msisdn = msisdn;
    this.requestId = reqId;
    this.trans_id = trans_id;
    this.smsCode = sms_code;
    this.client = client;
  }

  @Override
  public String getUrl(final WimNetwork wimNetwork) {
    // The network argument is unused, so the endpoint is the same for every instance.
    return "https://www.messenger.example/smsreg/loginWithPhoneNumber.php";
  }

  @Override
  public RequestBody getContent(final WimNetwork wimNetwork) {
    // The request object itself is handed to the signer, and the resulting string is sent
    // unchanged as the form body.
    return new FormEncodedBody(wimNetwork.session.getRequestSigner().toQueryString(this));
  }

}
