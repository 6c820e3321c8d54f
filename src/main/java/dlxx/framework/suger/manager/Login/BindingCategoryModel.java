/*
 * Data holder for one category of bound users: a code, a display name and the users in it, with
 * each field starting empty rather than null.
 */
package dlxx.framework.suger.manager.Login;

import java.util.ArrayList;

/**
 * 功能描述：绑定用户类别信息
 *
 */

public class BindingCategoryModel {
    public String categoryCode = "";
    public String categoryName = "";
    public ArrayList<BindingUserInfoModel> bindingUserList = new ArrayList<BindingUserInfoModel>();

    @Override
    public String toString() {
        return "BindingCategoryModel [categoryCode=" + categoryCode
                + ", categoryName=" + categoryName + ", bindingUserList="
                + bindingUserList + "]";
    }

}
