/*
 * Gates the game's start on the main expansion (obb) file. When the enableObbPackFile resource is
 * false it goes straight to StartActivity. Otherwise it looks for the obb in the app's obb
 * directory, under a name built from the version code and package name. A present, readable file
 * starts StartActivity. A present but unreadable file leads to a storage permission request, and a
 * missing one starts the expansion downloader service, whose IDownloaderClient callbacks then
 * drive the progress bar, status text, pause button and cellular prompt. mDownloaderClientStub is
 * set only by initDownloader and mRemoteService only by onServiceConnected, so the lifecycle and
 * button code depends on that order.
 */
package com.my.ifly;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.my.ifly.fbevents.FBEventsProxy;
import com.my.ifly.obb.ObbDownloaderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IFlyActivity extends Activity implements IDownloaderClient {
    /**
     * Tag that ties the system permission result back to the request made in
     * requestWritePermissions.
     */
    private static final int START_ACTIVITY_REQUEST_WRITE_EXTERNAL_STORAGE = 98453;
    
    /**
     * Allows one repeat of the permission request after a first denial; the repeat clears it, so a
     * second denial closes the activity.
     */
    private boolean mIsFirstPermissionRequest = true;
    
    /**
     * Client side of the downloader connection; it stays null unless onCreate took the download
     * path, which is why onStart and onStop check it.
     */
    private IStub mDownloaderClientStub;
    /**
     * Proxy to the download service, null until onServiceConnected; the pause and cellular buttons
     * send their commands through it.
     */
    private IDownloaderService mRemoteService;
    
    /**
     * Mirrors what the pause button offers: true means the label reads resume and a tap asks the
     * service to continue.
     */
    private boolean mStatePaused;
    /**
     * Prompt row with the Wi-Fi settings and cellular download buttons, shown only for states that
     * need one of them.
     */
    private View mCellMessage;
    private Button mPauseButton;
    private ProgressBar mProgressBar;
    private TextView mStatusText;

    /**
     * initUi runs before initDownloader because the download path makes visible the views that
     * initUi looks up and hides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifly);
        FBEventsProxy.Init(getApplicationContext());
        
        // Если указано, что проверки obb не нужны
        if(!getResources().getBoolean(R.bool.enableObbPackFile))
        {
            // Сразу стартуем главную активити
            startMainActivity();
        }
        else
        {
            // Инициализируем ui
            initUi();

            log("create...");

            // Проверим, есть ли obb
            if(!hasObbFile())
            {
                log("no obb, try download...");

                // Нет, запускаем загрузку
                initDownloader();
            }
            else
            {
                log("has obb, start unity...");

                // Посчитали, что есть obb, теперь проверяем, можемли мы данные получить оттуда
                if(canReadObb())
                {
                    // Да, можем. Стартуем главную активити
                    startMainActivity();
                }
                else
                {
                    // Запрашиваем разрешение на работу с файлом
                    requestWritePermissions();
                }
            }
        }
    }

    /**
     * Connecting on each start lets download callbacks reach this instance while it is visible;
     * the stub exists only after initDownloader ran in onCreate.
     */
    @Override
    protected void onStart()
    {
        if (null != mDownloaderClientStub)
        {
            mDownloaderClientStub.connect(this);
        }

        super.onStart();
    }

    /**
     * Disconnecting stops state and progress callbacks while the activity is hidden; onStart
     * connects again.
     */
    @Override
    protected void onStop()
    {
        if (null != mDownloaderClientStub)
        {
            mDownloaderClientStub.disconnect(this);
        }

        super.onStop();
    }

    /**
     * mStatePaused is written only here, so the flag and the button label always change together.
     */
    private void setButtonPausedState(boolean paused)
    {
        mStatePaused = paused;

        int stringResourceID = (paused) ? R.string.btn_resume : R.string.btn_pause;
        mPauseButton.setText(stringResourceID);
    }

    // Запуск главной активити
    private void startMainActivity()
    {
        // This activity is not finished here, so it stays below StartActivity in the task.
        Intent startIntent = new Intent(this, StartActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(startIntent);
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is missing, it first shows an explanation dialog that cannot be
     * cancelled, so the user must pick OK (system prompt, answered in onRequestPermissionsResult)
     * or Cancel (finish). When the permission is already granted, it starts StartActivity without
     * checking again whether the obb can be read.
     */
    private void requestWritePermissions()
    {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            // Inside the listeners, this would be the listener object, so the activity is captured
            // here.
            final Activity activity = this;

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.write_permission_explain_title))
                    .setMessage(getString(R.string.write_permission_explain_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.write_permission_explain_btn_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){
                            // The answer arrives in onRequestPermissionsResult under this request
                            // code.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, START_ACTIVITY_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .setNegativeButton(getString(R.string.write_permission_explain_btn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else
        {
            startMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case START_ACTIVITY_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults array counts as a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // Разрешаем
                    startMainActivity();
                }
                else
                {
                    // Запрет
                    if(mIsFirstPermissionRequest)
                    {
                        // Первый раз запрашивали - попросим еще раз
                        mIsFirstPermissionRequest = false;
                        // The explanation dialog shows again; since the flag is now false, another
                        // denial reaches finish().
                        requestWritePermissions();
                    }
                    else
                    {
                        // Пытались два раза, закрываемся
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Reached only from STATE_COMPLETED in onDownloadStateChanged; the downloader views are hidden
     * so that only the permission dialog remains.
     */
    private void onDownloadFileCompleted()
    {
        // Проверяем, можем ли успешно прочитать
        if(canReadObb())
        {
            // Да, можем. Стартуем главную активити
            startMainActivity();
        }
        else
        {
            // Убираем ui
            mCellMessage.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mStatusText.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);

            // Мы загрузили obb а прочитать не смогли. Пытаемся запросить доступ
            requestWritePermissions();
        }
    }

    /**
     * Builds obbDir/main.<versionCode>.<packageName>.obb; for example, version 12 of package a.b
     * gives main.12.a.b.obb. It returns null when the obb directory does not exist or the package
     * lookup fails, and it does not check that the file exists.
     */
    private File getObbFile()
    {
        // Получим папку, в которую загружен obb
        File obbDir = getObbDir();
        if (!obbDir.exists())
            return null;

        // Сформируем путь к obb
        String packageName = getPackageName();

        try
        {
            // The name follows the installed version code, so a build with a new versionCode looks
            // for a different file.
            int versionNumber = getPackageManager().getPackageInfo(packageName, 0).versionCode;
            return new File(obbDir, "main." + versionNumber + "." + packageName + ".obb");
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // Проверяет наличие obb файла
    private boolean hasObbFile()
    {
        // Получим путь к obb файлу
        File filePath = getObbFile();
        // A null path counts as no file, which sends onCreate to the downloader.
        if (filePath == null)
            return false;

        return filePath.exists();
    }

    private boolean canReadObb()
    {
        // Treats the file as usable only if its first byte can be read: an empty file makes read
        // return -1 and gives false, and any IOException, including a failure to open the file,
        // also gives false.
        File filePath = getObbFile();

        // Если нечего проверять
        if(filePath == null)
            return false;

        try
        {
            // Попробуем прочитать первый байт
            FileInputStream fis = new FileInputStream(filePath);
            int res = fis.read();
            fis.close();

            return res != -1;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    // Инициализация загрузчика obb файла
    private void initDownloader()
    {
        // Runs from onCreate, so the stub created below is connected by the following onStart; the
        // cell prompt stays hidden until a state asks for it.
        log("try start download...");

        // Подключимся к сервису загрузки
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

        // Отображаем ui чтобы видеть процесс загрузки
        mProgressBar.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.VISIBLE);
        mStatusText.setVisibility(View.VISIBLE);

        // The button starts as Pause, matching a download that is expected to run.
        setButtonPausedState(false);

        // Попытаемся запустить загрузку
        tryStartDownload();
    }

    // Инициализация ui
    private void initUi()
    {
        // Загрузим ссылки на управляющие ui элементы
        mPauseButton = findViewById(R.id.obbDownloaderPauseButton);
        mStatusText = findViewById(R.id.obbDownloaderStatus);
        mProgressBar = findViewById(R.id.obbDownloaderProgress);
        mCellMessage = findViewById(R.id.obbDownloaderCellInfo);
        // The Wi-Fi and cell buttons are locals because only their listeners use them; the prompt
        // row's visibility controls them.
        Button wifiButton = findViewById(R.id.obbDownloaderBtnWifi);
        Button cellButton = findViewById(R.id.obbDownloaderBtnCell);

        // Инициализируем значения
        mStatusText.setText("");
        // A placeholder scale until onDownloadProgress replaces the max with the shifted byte
        // total.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        // Скрываем ui
        mCellMessage.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mStatusText.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);

        // Установим обработчик нажатий

        assert wifiButton != null;
        // Only opens the system Wi-Fi settings; the prompt row stays as it is until a new state
        // arrives.
        wifiButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // При нажатии на кнопку "включить wifi" переходим в настройки
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        assert cellButton != null;
        // The cell message, and so this button, shows only once the connected service has
        // reported a state, so mRemoteService is set by then.
        cellButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // При нажатии "загрузить через сеть" разрешим загрузку через сотовую сеть
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                // The cellular flag is set before the continue request so that the resumed
                // download may use the mobile network.
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });

        // Установим листенер на кнопку паузы
        mPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button shows before the service connects; a tap until then does nothing.
                if (mRemoteService == null)
                    return;

                // A paused label means a tap continues the download, otherwise it pauses; the
                // label then flips to match.
                if (mStatePaused)
                {
                    mRemoteService.requestContinueDownload();
                }
                else
                {
                    mRemoteService.requestPauseDownload();
                }

                // Переключаем состояние паузы на противоположное
                setButtonPausedState(!mStatePaused);
            }
        });
    }

    // Попытка запуска загрузчика
    private void tryStartDownload()
    {
        // Builds a pending intent that reopens this activity with the launch intent's action and
        // categories, then asks the library to start the service if the file is still needed.
        // NO_DOWNLOAD_REQUIRED goes straight to StartActivity; any other result waits for state
        // callbacks.
        try
        {
            // Собираем интент, который будет вызван из сервиса
            Intent launchIntent = getIntent();
            // getClass() gives the runtime class, so the notification reopens whatever activity
            // ran this code.
            Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
            // NEW_TASK is needed because the pending intent is launched from outside an activity;
            // CLEAR_TOP removes activities above an existing instance.
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

            // Intent.getCategories returns null when no categories were set, hence the check.
            if (launchIntent.getCategories() != null)
            {
                for (String category : launchIntent.getCategories())
                {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            // Собираем pending интент
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

            // Запрашиваем старт загрузки
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ObbDownloaderService.class);

            log("startResult=" + startResult);

            // All other start results leave the downloader views visible and wait for
            // onDownloadStateChanged.
            if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
            {
                log("start unity");

                // Загрузка не требуется
                startMainActivity();
            }
            else
            {
                log("wait for download");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The exception is only printed, so the screen keeps the downloader views it has
            // already shown.
            e.printStackTrace();
        }
    }

    /**
     * The stub is not null here, because the connection is made only through it in onStart.
     */
    @Override
    public void onServiceConnected(Messenger messenger)
    {
        // Подключились к сервису загрузки
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        // Hands the service this client's messenger, after which the service sends state and
        // progress updates to this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Maps each service state to three UI choices: show the cellular prompt, label the button
     * paused, and make the bar indeterminate. STATE_COMPLETED returns early to
     * onDownloadFileCompleted without updating these views.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        boolean showCellMessage = false;
        boolean paused = false;
        boolean indeterminate = true;

        // Null for any state that getStateDescription does not list; the status text then keeps
        // its previous value.
        String stateString = getStateDescription(newState);

        log("download state changed to: " + stateString + "(" + newState + ")");

        // Определяем, что нужно активировать на экране
        switch (newState)
        {
            // Every failure state leaves the button on resume, so a tap sends
            // requestContinueDownload to retry.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                // Нет лицензии
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                // Не удалось загрузить
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_CANCELED:
                // Остановились с ошибкой
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                // Загрузка поставлена на паузу
                paused = true;
                indeterminate = false;
                break;

            // Статусы ждем
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                // Загрузка приостановлена
                paused = true;
                indeterminate = false;
                break;
            // These Wi-Fi states show the prompt, whose cell button allows a cellular download and
            // continues.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                // Wifi недоступен
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                // Загружать через сотовую сеть нельзя
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;
            // Connecting and fetching have no byte count yet, so the bar runs indeterminate.
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                // Подключение
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                // Загружаем
                paused = false;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_COMPLETED:
                // Загружено
                onDownloadFileCompleted();
                return;

            // Shows the same prompt as the Wi-Fi-disabled states.
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            // An unknown state is shown as paused with an indeterminate bar.
            default:
                paused = true;
                indeterminate = true;
                break;
        }

        // Переключаем ui в нужное состояние

        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        // Visibility is set only when it changes.
        if (mCellMessage.getVisibility() != cellMessageVisibility)
        {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        // Keeps the button in step with the service; for example, a failure after a user tap on
        // pause still leaves it labelled resume.
        setButtonPausedState(paused);

        if (stateString != null)
            mStatusText.setText(stateString);

        mProgressBar.setIndeterminate(indeterminate);
    }

    /**
     * Returns a string resource per state, or null for any state not listed. Three Wi-Fi states
     * share one label, and STATE_PAUSED_NEED_CELLULAR_PERMISSION uses the wifi_unavailable string.
     */
    private String getStateDescription(int state)
    {
        String stateString = null;

        switch (state)
        {
            case IDownloaderClient.STATE_IDLE:
                stateString = getResources().getString(R.string.state_idle);
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
                stateString = getResources().getString(R.string.state_fetching_url);
                break;
            case IDownloaderClient.STATE_CONNECTING:
                stateString = getResources().getString(R.string.state_connecting);
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                stateString = getResources().getString(R.string.state_downloading);
                break;
            case IDownloaderClient.STATE_COMPLETED:
                stateString = getResources().getString(R.string.state_completed);
                break;

            case IDownloaderClient.STATE_FAILED:
                stateString = getResources().getString(R.string.state_failed);
                break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                stateString = getResources().getString(R.string.state_failed_cancelled);
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                stateString = getResources().getString(R.string.state_failed_fetching_url);
                break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                stateString = getResources().getString(R.string.state_failed_unlicensed);
                break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                stateString = getResources().getString(R.string.state_failed_sdcard_full);
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                stateString = getResources().getString(R.string.state_paused_by_request);
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                stateString = getResources().getString(R.string.state_paused_roaming);
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                stateString = getResources().getString(R.string.state_paused_sdcard_unavailable);
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                stateString = getResources().getString(R.string.state_paused_network_unavailable);
                break;


            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                stateString = getResources().getString(R.string.state_paused_wifi_disabled);
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                stateString = getResources().getString(R.string.state_paused_wifi_unavailable);
                break;
        }

        return stateString;
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Shifting by 8 divides the byte counts by 256 so they fit the int scale of ProgressBar; a
        // total of 629,145,600 bytes becomes 2,457,600.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));

        // The percent uses the unshifted longs, so it stays exact, e.g. 750 of 1000 bytes gives
        // "75%"; while the total is still unknown (zero) it shows "0%".
        String progressStr = Long.toString(progress.mOverallTotal == 0 ? 0 : progress.mOverallProgress * 100 / progress.mOverallTotal) + "%";

        // The percent goes into the obb_downloader_download format string.
        mStatusText.setText(getString(R.string.obb_downloader_download, progressStr));
    }

    private void log(String msg)
    {
        // All messages from this screen share the one debug tag.
        Log.d("HAWK START", msg);
    }
}
