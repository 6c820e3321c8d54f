/*
 * Result of the bound-account query: the BaseResponse code and message, the category count and the
 * parsed categories. infos starts as an empty list so it is non-null even when no categories were
 * parsed.
 */
package dlxx.framework.suger.manager.Login;

import dlxx.framework.suger.http.login.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryBindingAccountListResponse extends BaseResponse implements Serializable {
	
    // 条目数
    public int typeCount;
    public ArrayList<BindingCategoryModel> infos;
 
    
    public QueryBindingAccountListResponse(){
    	infos = new ArrayList<BindingCategoryModel>();
    }
    
    
}
