/*
 * Hosts the Unity player and passes lifecycle callbacks on to the Tools, MrgsWrapper,
 * MCSocialWrapper and Downloader helpers. It keeps the running instance in the static mActivity so
 * that the static entry points HideSplashScreen and RequestPermission can reach it from any thread
 * through runOnUiThread. On the first start it shows a full-screen splash as a sub-window of the
 * activity window and removes it after autoSplashTime, or earlier through HideSplashScreen once
 * minSplashTime has passed since it appeared. RequestPermission keeps one pending callback,
 * answered at once or from onRequestPermissionsResult.
 */
package com.my.ifly;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.my.ifly.mcsocial.MCSocialWrapper;
import com.my.ifly.mrgs.MrgsWrapper;
import com.my.ifly.tools.Downloader;
import com.my.ifly.tools.Tools;
import com.unity3d.player.UnityPlayerActivity;

// Эта активити для запуска игры.

public class StartActivity extends UnityPlayerActivity
{
    /**
     * Tag matched in onRequestPermissionsResult; every result still reaches the superclass.
     */
    private static final int IFLY_REQUEST_PERMISSIONS_CODE = 45132;
    /**
     * Set in onCreate and cleared in onDestroy; HideSplashScreen returns early while it is null.
     */
    private static StartActivity mActivity;
    
    /**
     * Set right after the splash view is added; HideSplashScreen measures minSplashTime from it.
     */
    private long mSplashShowTime;
    /**
     * Non-null only while a splash has been added and not yet removed; hideFullscreenImage clears
     * it.
     */
    private View mSplashView;
    /**
     * Limits the splash to the first onStart, so returning from the background does not show it
     * again.
     */
    private boolean mSplashShown = false;
    
    /**
     * At most one pending callback; a new RequestPermission call replaces it.
     */
    private RequestPermissionCallback mPermissionCallback;

    // Дропает сплэш
    public static void HideSplashScreen()
    {
        // Если активити нет
        if(mActivity == null)
            return;
        
        // Выполним в потоке activity (скрываем вьюшку)
        mActivity.runOnUiThread(new Runnable()
        {
            // This runs on the UI thread, which also runs the splash handlers, so the view check
            // sees their latest result. A call before the splash appears (it is added 100 ms after
            // the first onStart) finds no view and does nothing, and the timeout still hides the
            // splash.
            @Override
            public void run()
            {
                // Если сплэш уже скрыт
                if(mActivity.mSplashView == null)
                    return;
                
                // Быстро показали?
                long minSplashTime = mActivity.getResources().getInteger(R.integer.minSplashTime);
                long nowTime= System.currentTimeMillis();
                // For example, a minSplashTime of 2000 with the splash added 1500 ms ago gives
                // 500, so hiding waits another 500 ms; zero or less hides at once.
                long timeToShow = minSplashTime - (nowTime - mActivity.mSplashShowTime);

                if(timeToShow > 0)
                {
                    // Да, слишком быстро. Задержимся немного
                    // The activity is kept here, since onDestroy clears mActivity before the delay
                    // may have passed.
                    final StartActivity activity = mActivity;
                    // Created on the UI thread, so the delayed hide also runs there.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() { activity.hideFullscreenImage();}
                    }, timeToShow);
                }
                else
                {
                    // Нет, скрываем сразу
                    mActivity.hideFullscreenImage();
                }
            }
        });
    }
    
    // Инстрфейс для получения результата запроса на разрешение
    public interface RequestPermissionCallback
    {
        /**
         * Receives true only when the permission is held or has just been granted.
         */
        void OnPermissionsResult(boolean result);
    }
    
    // Запрашивает разрешение на доступ
    public static void RequestPermission(final String permission, final RequestPermissionCallback callback)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A callback still pending from an earlier call is replaced and never invoked.
                mActivity.mPermissionCallback = callback;
                
                // Проверим, было ли выдано разрешение
                final int permissionCheck = ContextCompat.checkSelfPermission(mActivity, permission);
                if(permissionCheck != PackageManager.PERMISSION_GRANTED)
                {
                    // Разрешение не выдано, надо запросить
                    ActivityCompat.requestPermissions(mActivity, new String[]{permission}, IFLY_REQUEST_PERMISSIONS_CODE);
                    
                    // В onRequestPermissionsResult применяем callback
                }
                else
                {
                    // Разрешение выдано
                    mActivity.DispatchPermissionCallback(true);
                }
            }
        });
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case IFLY_REQUEST_PERMISSIONS_CODE:
                // An empty grantResults array is passed on as a denial.
                DispatchPermissionCallback((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    private void DispatchPermissionCallback(boolean result)
    {
        // The field is cleared before the call, so a callback that calls RequestPermission again
        // keeps its new callback.
        final RequestPermissionCallback callback = mPermissionCallback;
        mPermissionCallback = null;
        if(callback != null)
            callback.OnPermissionsResult(result);
    }
    
    // Вызывается при создании активити
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Сохраняем ссылку на активити
        mActivity = this;

        //Убираем статус бар
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       // requestWindowFeature must run before any content is set, which is why these lines come
       // before super.onCreate.
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Инициализируем инструменты
        Tools.OnCreate(this);
        // MRGS, MCSocial and Downloader start only after the Unity activity has been created.
        super.onCreate(savedInstanceState);

        // Инициализируем MRGS
        MrgsWrapper.Init(this);

        // Инициализируем MCSocial
        MCSocialWrapper.OnCreate(this);

        // Инициализируем закачальщика
        Downloader.OnCreate(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
        // Уведомим MRGS
        MrgsWrapper.OnStart();

        // Уведомим MCSocial
        MCSocialWrapper.OnStart();
        
        if(!mSplashShown)
        {
            mSplashShown = true;
            
            // Once this many ms have passed, the splash is removed even if HideSplashScreen was
            // never called.
            final int timeout = getResources().getInteger(R.integer.autoSplashTime);
            
            // Показываем сплэш экран
            showAndHide(timeout);
        }
    }
    
    protected void onStop()
    {
        // Уведомим MCSocial
        MCSocialWrapper.OnStop();
        
        // Уведомим MRGS
        MrgsWrapper.OnStop();

        // The helpers are notified before the superclass stops.
        super.onStop();
    }

    /**
     * Clearing mActivity first makes later HideSplashScreen calls return early; a splash still
     * attached to this window is then removed.
     */
    @Override
    protected void onDestroy ()
    {
        // Обнуляем ссылку на активити
        mActivity = null;
        
        // Убираем сплэш экран, если он есть
        hideFullscreenImage();

        // Уведомим MCSocial
        MCSocialWrapper.OnDestroy();

        // Уведомим MRGS
        MrgsWrapper.OnDestroy();

        super.onDestroy();
    }


    @Override
    protected void onPause ()
    {
        // Уведомим MCSocial
        MCSocialWrapper.OnPause();

        // Уведомим MRGS
        MrgsWrapper.OnPause();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Уведомим инструменты
        Tools.OnResume();

        // Tools is told before the superclass resumes, and the other two helpers after it.
        super.onResume();

        // Уведомим MCSocial
        MCSocialWrapper.OnResume();

        // Уведомим MRGS
        MrgsWrapper.OnResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Immersive flags are applied again each time the window regains focus, for example after
        // a dialog closes.
        super.onWindowFocusChanged(hasFocus);

        // Полноэкранный режим начиная с KitKat
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            hideSystemUI();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Уведомим MRGS
        MrgsWrapper.OnActivityResult(requestCode, resultCode, data);
        
        // Each activity result goes to both wrappers before the superclass.
        MCSocialWrapper.OnActivityResult(requestCode, resultCode, data);
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void showAndHide(final int timeout)
    {
        // Показываем сплэш-скрин через 100 мс, а по таймауту скрываем его
        final Handler handler = new Handler();
        // Both runnables use one UI-thread handler; if the timeout is under 100 ms, the hide runs
        // first, finds no view, and the splash then stays until HideSplashScreen removes it.
        handler.postDelayed(new Runnable() 
        {
            public void run()
            {
                showFullscreenImage();
            }
        }, 100);
        handler.postDelayed(new Runnable() 
        {
            public void run()
            {
                hideFullscreenImage();
            }
        }, timeout);
    }
    
    // Показывает сплэш экран
    private void showFullscreenImage()
    {
        // Размер экрана
        final int width = Tools.GetDisplayWidth();
        // The splash is sized to the display size reported by Tools rather than to the activity
        // window.
        final int height = Tools.GetDisplayHeight();

        final WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        // A sub-window attached to the activity window through the token set below.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
        
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.RGBA_8888;
        params.verticalMargin = 0.0f;
        params.horizontalMargin = 0.0f;
        params.x = 0;
        params.y = 0;
        // Not focusable and not touchable, so input goes past the splash to the game window
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.windowAnimations = 0;
        
        // Аттачимся к родительской вьюшке
        View root = getWindow().getDecorView().getRootView();
        // The activity window's token makes the splash belong to that window.
        params.token = root.getWindowToken();
        
        // Создаем экран
        mSplashView = getLayoutInflater().inflate(R.layout.activity_splash_screen, null);
        
        // Чтобы запретить скрывать экран нажатиями, игнорируем их
        mSplashView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Игнорируем любые нажатия 
                return true;
            }
        });

        // Полноэкранный режим начиная с KitKat
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
            mSplashView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        // Показываем сплэш
        wm.addView(mSplashView, params);
        // The timestamp is taken after addView, so the minimum display time counts from when the
        // view was added.
        mSplashShowTime = System.currentTimeMillis();
    }
    
    // Скрывает сплэш экран
    private void hideFullscreenImage()
    {
        // After the first call it returns at once, so the timeout, HideSplashScreen and onDestroy
        // can each call it.
        if(mSplashView == null)
            return;
        
        final WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        // The view is removed only while it is shown, but the reference is dropped in both cases.
        if(mSplashView.isShown())
            wm.removeViewImmediate(mSplashView);
        
        mSplashView = null;
    }

    // Полноэкранный режим начиная с KitKat
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemUI()
    {
        // Sticky immersive mode hides the status and navigation bars, which come back only briefly
        // when the user swipes from an edge.
        this.getWindow().getDecorView()
                .setSystemUiVisibility(
                          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
