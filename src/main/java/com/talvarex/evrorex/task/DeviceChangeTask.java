package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.ChangeDevice;

/**
 * Reports this device (registration id, ANDROID_ID) for the user, as FollowingHomeFragment does.
 * The constructor starts it; onDeviceChanged gets null when the call fails.
 */
public abstract class DeviceChangeTask extends CoroutineAsyncTask {

    public DeviceChangeTask(String regId, String androidId, String uuid) {
        super("DeviceChangeTask");
        execute(new String[]{regId, androidId, uuid});
    }

    public abstract void onDeviceChanged(ChangeDevice changed);

    @Override
    public Object doInBackground(Object[] params) {
        String[] p = (String[]) params;
        try {
            return ApiClient.getApiService().changeDevice(p[0], p[1], p[2]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        onDeviceChanged((ChangeDevice) result);
    }
}
