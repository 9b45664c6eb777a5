/*
 * Keeps the logged-in user's credentials, name and department, plus the app context, in static
 * fields shared by every caller. checkLoginInfo fills the credentials, and sendContentPostRequest
 * reuses them to log in again and retry once when a response is not JSON or reports an error.
 * Requests go through NetworkTool, whose connectivity check needs appContext. appContext must be
 * set before the file-path helpers or any request are used. The rest builds private and external
 * storage paths, clears WebView cookies and checks reachability of the server.
 */
package com.telrodex.networktool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    /**
     * These are set only by a successful checkLoginInfo and read back during re-login.
     */
    public static String loginUsername;
    public static String loginPassword;
    public static String isSavePassword;
    public static String baseSettingUrl;
    public static Context appContext;
    public static String trueName;
    public static String deptName;
    
    class LoginUserInfo{
        public String name;
        public String dept;
    }
    
    class LoginResultEntity{
        public String status;
        public LoginUserInfo userinfo;
    }

    public static String sendGetRequest(String url){
        return NetworkTool.getRequest(url);
    }
    
    public static String sendPostRequest(String url,String param) {
       
        return NetworkTool.postRequest(url, param);
      
    }
    
    public static String getclienttype(){
        return "android";
    }
    
    /**
     * 
     * 登录验证
     * @param url 通信地址
     * @param username 用户名
     * @param password 密码
     * @param isRemember 是否记住密码
     * @return 返回int。1表示验证成功，2表示账号密码错误，3表示验证失败
     */

 	public static int checkLoginInfo(String url, String username,
			String password, boolean isRemember) {
 		// Credentials go in as JSON; NetworkTool.postRequest then turns each key into a form
 		// field.
 		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("username", username);
			jsonObj.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int i;
		String getr = sendPostRequest(url, jsonObj.toString());
		JSONObject jsonObj1;
		try {
			// An empty reply, which is what an offline device returns, or any non-JSON error text,
			// fails to parse here and gives 3.
			jsonObj1 = new JSONObject(getr);

			if (jsonObj1.get("status").toString().equals("success")) {

				i = 1;
				loginUsername = username;
				loginPassword = password;
				// Both fields are read from a nested userInfo object. If it is missing, the
				// JSONException gives 3 even though the credentials were already stored above.
				trueName = jsonObj1.getJSONObject("userInfo").getString("name");
				deptName = jsonObj1.getJSONObject("userInfo").getString("dept");
				if(isRemember) {
					isSavePassword = "true";
				}
				else {
					isSavePassword = "false";
				}
			} else {

				// Any status other than "success", including a missing value, gives 2.
				i = 2;
			}

		} catch (JSONException e) {
			e.printStackTrace();

			i = 3;
		}
		return i;
	}
 	
 	 /**
     *发送Content Post请求
     * @param url 请求地址
     * @param param 参数的值
     * @return string值返回 
     * @throws JSONException 
     */
 	
 	public static String sendContentPostRequest(String url, String param)
			throws JSONException {
                boolean isTimeOut = false;
		JSONObject jsonObj1 = null;
		String getr = sendPostRequest(url, param);
		try {

			// Text that is not JSON is treated like an expired session and triggers re-login
			// below.
			jsonObj1 = new JSONObject(getr);

		} catch (JSONException e) {
			e.printStackTrace();
                    isTimeOut = true;
		}
		try {
                    if (jsonObj1 != null && jsonObj1.get("status").toString().equals("error")) {
                        isTimeOut = true;
                    }

                } catch (JSONException e) {
                        e.printStackTrace();
                }
                if (isTimeOut) {
                    boolean isRemeber = false;
                    // Relies on isSavePassword having been set by an earlier successful
                    // checkLoginInfo.
                    if (isSavePassword.equalsIgnoreCase("true")) {
                        isRemeber = true;
                    }
                    // The re-login posts the stored credentials to the same url as the content
                    // request. Only a result of 1 leads to a single resend; otherwise the first
                    // response is returned.
                    if (checkLoginInfo(url, loginUsername, loginPassword,
                            isRemeber) == 1) {
                        getr = sendPostRequest(url, param);
                    }
                }

		return getr;

	}
    
         public static void removeCookie(Context context){  
          // The sync manager must be created before CookieManager is used and before getInstance
          // is called on it.
          CookieSyncManager.createInstance(context);  
          CookieManager cookieManager = CookieManager.getInstance();  
          cookieManager.removeAllCookie();
          CookieSyncManager.getInstance().sync();
   }
         
    /**
     * 
     * 检查服务器的有效性
     * @param preffix 前缀
     * @return true表示当前登录的用户拥有合法的账号密码并且服务端口能访问
     */
	public static boolean checkServerValid(String preffix){
		
		boolean result =false;
		String url = preffix + "/oa/mobile/valid";
		String getr = sendGetRequest(url);
		try {
			JSONObject jsonObj1 = new JSONObject(getr);
			// getRequest reports failures as JSON with status "error", so network and HTTP errors
			// also give false here.
			if (jsonObj1.get("status").toString().equals("success")) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * 
	 * 获取本程序的根文件夹
	 * @return "file://" + Home
	 */
	public static String getHomeDirect(){
		return "file://" + appContext.getFilesDir().getParent() +  File.separator + ".dir/";
	}
	
	/**
	 * 
	 * 获取Home下的某个子文件夹
	 * @param dir 指定的文件夹名
	 * @return Home父路径 + 指定路径 (最后没有/)
	 */
	public static String getHomePathWithDir(String dir)
	{
	        String rootPath = null;
		rootPath = appContext.getFilesDir().getParent() +  File.separator + ".dir/" + dir;
		return rootPath;
	}
	
	/**
	 * 
	 * 获取SD卡的某个文件夹，如果不存在则创建。
	 * @param dir 指定的文件夹名
	 * @return SDcard + 文件夹名
	 */
	public static String getExtPathWithDir(String dir)
	{
	        String rootPath = null;
		rootPath = Environment.getExternalStorageDirectory().toString() + "/" + dir;
		File rootPathFile = new File(rootPath);
		if(rootPathFile.exists() == false)
		{
			// mkdir creates only the last level, so dir must sit directly under external storage
			// or its parents must already exist.
			rootPathFile.mkdir();
		}
		return rootPath;
	}
	
	/**
	 * 
	 * 获取本程序对应的私有文件夹路径
	 * @return  File/data/包名/.dir/指定dir/
	 */
	public static String makeDirAndModWithDir(String dir)
	{
	        String files = appContext.getFilesDir().getParent() +  File.separator + ".dir";
	        // An empty dir leaves the base .dir path unchanged, which is how makeDirAndMod uses
	        // this method.
	        if(dir.length()>0) files = files + "/" + dir;
	        File localFile = new File(files);
	        localFile.mkdirs();

	        // Both the plain and busybox chmod are chained with &&, so the second runs only if the
	        // first succeeds.
	        String chmodstr = "chmod 777 " + files + " && busybox chmod 777 " + files;
	        try
	        {
	            Process p = Runtime.getRuntime().exec(new String[]{"sh", "-c", chmodstr});
	            try
	            {
	                p.waitFor();
	            }
	            catch(InterruptedException e)
	            {
	                // Restores the interrupt flag for the caller; the path is still returned.
	                Thread.currentThread().interrupt();
	            }
	            finally
	            {
	                p.destroy();
	            }
	        }
	        catch(IOException e)
	        {
	            Log.d("DirMakeError",e.getLocalizedMessage());
	            // Only a failure to start the shell yields ""; a failed chmod inside the shell
	            // still returns the path.
	            return "";
	        }
	        return files;
	}
	
	
	/**
	 * 
	 * 获取本程序对应的私有文件夹路径
	 * @return Files/data/包名/.dir/
	 */
	public static String makeDirAndMod()
	{
	        return makeDirAndModWithDir("");
	}
	
	
		
	  /**
     * 检查网络状态
     * @return boolean
     */
    public static boolean isNetworkConnected() {
    	// A null appContext or no active network leads to false; the toast is shown only with a context.
    	if(appContext != null){
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) appContext
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if (mNetworkInfo != null) {
	            // When a network is active, the result is its availability rather than its
	            // connected state.
	            return mNetworkInfo.isAvailable();
	        }
    	}
        if (appContext != null)
        Toast.makeText(appContext, "\u8930\u64b3\u58a0\u7f03\u6220\u7cb6\u6d93\u5d85\u5f72\u9422\ue7d2\u7d1d\u7487\u98ce\u25e2\u934a\u6b13\u5678\u7487\ufffd.", 4000).show();
        return false;
    }
	
}
