/*
 * Runs named loader classes on the IntentService worker thread and limits how often each loader
 * name can start. startServer reads the last start time stored in the shared preferences for that
 * name, writes the new time and starts the service with the name as the "loader" extra.
 * onHandleIntent turns the name into a class under the app package's http subpackage. It
 * instantiates that class by reflection, calls its Loader method and then calls
 * LoaderTypeManager.show.
 */
package com.privorix.mzj.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;

/**
 * 自启动类
 *
 */
public class LoaderServer extends IntentService{

    /**
     * Android creates the service through this no-arg constructor, and the current time becomes
     * the worker thread's name.
     */
    public LoaderServer(){
        this(System.currentTimeMillis()+"");
        TestUtils.sys("---------LoaderServer---------->LoaderServer");
    }

    public LoaderServer(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String loaderUrl = intent.getStringExtra("loader");
         //获取加载器名称
        String hander=getClassName(loaderUrl);
        ILoaderSer ser=creatIloader(hander);
        if(ser!=null){
            ser.Loader(getBaseContext());
        }

        TestUtils.sys("------------------>关闭！");
        LoaderTypeManager.show();
    }

    /**
     * For example, the name "CustomApp" in package com.x becomes com.x.http.CustomAppLoader; a
     * null name stays null, so no class is loaded.
     */
    private String getClassName(String loaderUrl){
        if(loaderUrl!=null){
           return getPackageName()+".http."+loaderUrl+"Loader";
        }else{
            return loaderUrl;
        }

    }
    /**
     * Needs a public no-arg constructor. A missing class, a failed construction or a class that is
     * not an ILoaderSer ends in the catch and returns null, so onHandleIntent skips the call.
     */
    private ILoaderSer creatIloader(String classUrl){
        if(classUrl==null){
            return null;
        }else{
            TestUtils.sys("------------------->"+classUrl);
            ILoaderSer loader=null;
            try {
               Class<ILoaderSer>  iloaderClass=(Class<ILoaderSer>)Class.forName(classUrl);
                loader=iloaderClass.newInstance();

            }catch (Exception e){
                e.printStackTrace();
            }
            return loader;
        }
    }
    /**
     * 启动服务
     */
    public static void startServer(Context context,Class loader) {
        startServer(context, loader.getSimpleName());
    }
    /**
     * Starts the service only when more than Profiles.HtmlTime milliseconds have passed since the
     * last start recorded under "uptime"+loader. An empty stored value leaves uptime at 0, so the
     * first call always passes. The time is saved before the service starts, so a loader that
     * fails still waits the full interval.
     */
    public static void startServer(Context context,String loader) {
        long uptime=0;
        String upstr=(String) AppConfig.getSp().getObject("uptime"+loader,"","s");
        if(!StringUtils.strIsNull(upstr)){
            uptime=Long.valueOf(upstr);
        }

        if( System.currentTimeMillis()-uptime> Profiles.HtmlTime){
            AppConfig.getSp().putObject("uptime"+loader,System.currentTimeMillis()+"","s");
            Intent intent = new Intent(context, LoaderServer.class);
            intent.setAction("com.lxp.serverdemo.LoaderServer");
            intent.putExtra("loader",loader);
            context.startService(intent);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        TestUtils.sys("--------------------->关闭Loaderserver");
    }
}
