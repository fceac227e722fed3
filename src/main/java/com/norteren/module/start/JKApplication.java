/*
 * Sets up app-wide services when the process starts: the image loader, the files directory, and
 * the network state service, whose intent is kept so activities can stop it. It keeps a static
 * list of activities, pruned as each is destroyed, so exit() can finish them all and end the
 * process. It also holds shared static state: a connection flag, one lazily created shopping cart
 * bean, a default address bean and an init counter.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norteren.cache.bean.Bean_DefaultAddress;
import com.norteren.cache.bean.Bean_ShopingCart;
import com.norteren.network.NetworkStateService;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class JKApplication extends Application {

	public static String URL = "http://interface.shopservice.example/api/";

	public static File path ;
	
	/**
	 * Intent that started NetworkStateService; FragmentActivity_Main passes it to stopService on
	 * destroy or on exit.
	 */
	public static Intent i;
	private Context applicationContext;  
    private static JKApplication mInstance;
    public JKApplication() {  
   }
    @Override  
    public void onCreate() {  
         super.onCreate();  
         applicationContext = this.getApplicationContext();  
         initImageLoader(applicationContext); 
         JKApplication.path = applicationContext.getFilesDir();

         i = new Intent(applicationContext, NetworkStateService.class);
         startService(i); 
         // 销毁的Activity从容器中移除
         registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
              public void onActivityDestroyed(Activity activity) {
                   JKApplication.activityList.remove(activity);
              }
              public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
              public void onActivityStarted(Activity activity) {}
              public void onActivityResumed(Activity activity) {}
              public void onActivityPaused(Activity activity) {}
              public void onActivityStopped(Activity activity) {}
              public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
         });
    }  
    
    /**
     * Starts false and changes only through setConnect.
     */
    private static boolean isconnect = false; 
	public static boolean isConnect() {
		return isconnect;
	}
	public static void setConnect(boolean b) {
		isconnect = b;
	}
	
    /**
     * On the first call this creates an object through the public constructor, and later calls
     * return that same object. The callers shown use it only for addActivity and exit, which work
     * on the static list.
     */
    public static JKApplication getInstance() {  
        if (null == mInstance) {  
            mInstance = new JKApplication();  
        }  
        return mInstance;  
    }
   private static Bean_ShopingCart bean_ShopingCart;
    
    /**
     * Created on first access and then shared by every caller for the life of the process. Logout
     * empties it with clearData instead of replacing it.
     */
    public static Bean_ShopingCart getBean_ShoppingCart(){
		if(bean_ShopingCart == null){
			bean_ShopingCart = new Bean_ShopingCart();
		}
			
		return bean_ShopingCart;
	}
	
	
    // Acitivity容器  
    private static List<Activity> activityList = new LinkedList<Activity>();  
  
  
    // 添加Activity到容器中  
    public void addActivity(Activity activity) {  
         JKApplication.activityList.add(activity);  
    } 
    // 遍历所有的Activity，然后finish他们  
    public void exit() {  
         // Asks every listed activity to finish, then System.exit ends the process.
         for (Activity activity : JKApplication.activityList) {  
        	 	activity.getLocalClassName();
              activity.finish();  
         } 
         System.exit(0);
    }  
    /**
     * Finishes each listed activity whose package-relative class name equals t, so the same name
     * can finish several instances.
     */
    public void toFinish(String t) {  
        for (Activity activity : JKApplication.activityList) {  
       	 	if(activity.getLocalClassName().equals(t))
       	 		activity.finish();  
        } 
  }  
    public static int isInit=0; // 是否初始化
    public static Bean_DefaultAddress bean_DefaultAddress = new Bean_DefaultAddress(); // 默认收货地址 （首页那个）
    /**
     * Both size limits are 50 * 1024 * 1024 = 52,428,800 bytes. Three loader threads run at
     * priority NORM_PRIORITY - 2 = 3, and LIFO order loads the most recently requested image
     * first.
     */
    public static void initImageLoader(Context context) {  
         // 缓存文件的目录
         File cacheDir = StorageUtils.getOwnCacheDirectory(context, "jikewang/Cache");  
         // 限制大小的缓存，文件名取MD5；打不开时用默认缓存（同样的文件名和大小）
         DiskCache diskCache = null;
         try {
              diskCache = new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
         } catch (IOException e) {
              e.printStackTrace();
         }
  
         ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
                   .diskCache(diskCache)  
                   .threadPoolSize(3)  
                   .threadPriority(Thread.NORM_PRIORITY - 2)  
                   .denyCacheImageMultipleSizesInMemory()  
                   .diskCacheFileNameGenerator(new Md5FileNameGenerator())  
                   .diskCacheSize(50 * 1024 * 1024)  
                   .tasksProcessingOrder(QueueProcessingType.LIFO)  
                   .writeDebugLogs()  
                   .build();  
        ImageLoader.getInstance().init(config);  
   } 
}
