/*
 * Serializable data holder for one bound user account; every string field starts empty rather than
 * null.
 */
package dlxx.framework.suger.manager.Login;

import java.io.Serializable;

/**
 * 功能描述：绑定用户信息
 *
 */

public class BindingUserInfoModel implements Serializable {
    public String id = "";
    public String account = "";
    public String accountType = "";
    public String accountTypeName = "";
    public String nickName = "";
    public String isDefault = "";
    public String isSelected = "";

    @Override
    public String toString() {
        // isSelected is left out, so two users differing only in that flag print alike.
        return "BindingUserInfoModel [id=" + id + ", account=" + account
                + ", accountType=" + accountType + ", accountTypeName="
                + accountTypeName + ", nickName=" + nickName + ", isDefault="
                + isDefault + "]";
    }


}
