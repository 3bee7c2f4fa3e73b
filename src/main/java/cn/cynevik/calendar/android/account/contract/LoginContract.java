/*
 * Groups the interfaces of the account screens. Each nested view interface except ContractView
 * extends View2 and has one callback per result it can receive. Most failures arrive as a
 * Throwable. Device-kick and rename results arrive as ApiResponse, and so does logout, with no
 * separate error callback.
 */
package cn.cynevik.calendar.android.account.contract;

import cn.cynevik.calendar.android.api.gson.ActivityGetVipResult;
import cn.cynevik.calendar.android.api.gson.ActivityListResult;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.account.stats.PagingState;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;

public interface LoginContract {
    /**
     * This interface extends Presenter, not View2. It declares requests a screen can issue: upload
     * a bind id, log out and rename the user.
     */
    interface ContractView extends Presenter {
        void uploadBindId(String bindId);

        void logout();

        void updateUserName(String name);
    }

    interface LoginView extends View2 {
        void onLoginSuccess(LoginInfo result);

        void onLoginError(Throwable t);
    }

    interface AccountInfoView extends View2 {
        void onAccountInfoLoaded(PagingState stats);
    }

    interface LoginDeviceView extends View2 {
        void onDevicesLoaded(LoginDeviceResult result);

        /**
         * Failures too arrive as the API response rather than a Throwable, so the server's result
         * stays available.
         */
        void onDevicesKicked(ApiResponse result);
    }

    interface DeviceView extends View2 {
        void onUserNameUpdated(ApiResponse result);
    }

    interface SessionView extends View2 {
        void onLogoutResult(ApiResponse result);
    }

    interface AppVersionView extends View2 {
        void onVersionLoaded(AppVersionInfo result);

        void onVersionError(Throwable t);
    }

    interface VipView extends View2 {
        void onVipLoaded(ActivityGetVipResult result);

        void onVipError(Throwable t);
    }

    interface ActivityListView extends View2 {
        void onActivityListLoaded(ActivityListResult result);

        void onActivityListError(Throwable t);
    }

    /**
     * Adds no members of its own, so it has only what View2 provides.
     */
    class EmptyView implements View2 {}
}
