/*
 * Login response that adds the parsed external user, which stays null unless the login data block
 * was parsed to the end.
 */
package dlxx.framework.suger.http.response;

import dlxx.framework.suger.http.model.ExternalUserInfoModel;

public class ExternalLoginResponse extends BaseResponse {
    public ExternalUserInfoModel externalUser;
}
