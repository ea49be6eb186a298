/*
 * Builds the URL strings used to reach the shop's mobile web pages. The host is picked from the
 * MainActivity test-server flag. The item helpers return only a query fragment with no leading
 * '?', so callers must join it to a page URL themselves. Full page URLs are looked up by integer
 * page id.
 */
package kr.rendavex.shopping.views;

import kr.rendavex.shopping.MainActivity;

public class ShopUrls {
	public static String getBaseUrl(){
		// The flag is read on every call and nothing is cached, so changing it affects every URL
		// built afterwards.
		return MainActivity.useTestServer?"https://testm.shop.example":"https://m.shop.example";
	}
	public static String getItemUrl(String itemid){
		return "itemid="+itemid+"&ErBValue=9";
	}
	public static String getItemArrUrl(String itemArr) {
		return "itemarr="+itemArr;		
	}
	/**
	 * Each listed id maps to one path under the current base URL. An id that is not in the switch,
	 * such as 3, leaves pageUrl as the empty string rather than null or an exception.
	 */
	public static String getPageUrl(int pageid) {
		String pageUrl = "";
		
		switch (pageid) {
		case 2 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/inipay/ShoppingBag.asp" ; break;
		case 23 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/category/category_sub.asp";	break;
		case 24 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/street/index.asp";	break;
		case 25 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/member/join.asp";	break;				
		case 26 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/member/find_idpw.asp?t=id";	break;
		case 27 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/member/find_idpw.asp?t=pw";	break;
		case 28 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/myshop/order/myorderlist.asp";	break;
		case 29 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/myshop/mytodayshopping.asp";	break;
		case 30 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/myshop/mymain.asp";	break;				
		case 31 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/member/pop_viewUsageTerms.asp";	break;
		case 32 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/member/pop_viewPrivateTerms.asp";	break;
		case 35 : pageUrl = getBaseUrl() + "/apps/appcom/wish/web2014/common/popWishFolder.asp";	break;
		case 40 : pageUrl = getBaseUrl() + "/apps/appCom/wish/web2014/login/login_nonmember.asp";	break;
		case 99 : pageUrl = getBaseUrl() + "/apps/appcom/wish/web2014/category/category_itemPrd.asp";	break;
		}
		return pageUrl;
	}
}
