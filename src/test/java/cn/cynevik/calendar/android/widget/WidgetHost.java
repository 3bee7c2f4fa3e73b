package cn.cynevik.calendar.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.activity.WelcomeActivity;
import cn.cynevik.calendar.android.widget.activity.AppWidgetClickHandlerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A home screen: places a provider's widget through Robolectric's AppWidgetManager, draws its last
 * views in a host view as a launcher does, fills its lists from the RemoteViewsService they name.
 */
final class WidgetHost {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));

    int place(Class<? extends AppWidgetProvider> provider, int initialLayout) throws InterruptedException {
        int id = manager.createWidget(provider, initialLayout);
        settle();
        return id;
    }

    /**
     * Hands the explicit broadcasts the app sent to the provider to it alone, as the system does
     * (Robolectric also hands them to every provider whose filter matches, and the last to draw wins).
     */
    void deliver(Class<? extends AppWidgetProvider> provider) throws Exception {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(provider.getName())) {
                provider.getDeclaredConstructor().newInstance().onReceive(context, intent);
            }
        }
        settle();
    }

    /** The views the provider last gave the widget. */
    RemoteViews views(int id) {
        Map<Integer, Object> widgets = ReflectionHelpers.getField(manager, "widgetInfos");
        return ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
    }

    /** The widget's last views applied in a laid-out host view. */
    View view(int id) {
        AppWidgetHostView host = new AppWidgetHostView(context);
        host.setAppWidget(id, null);
        host.addView(views(id).apply(context, host));
        return laidOut(host);
    }

    /** Waits for the providers' loads off the main thread and their redraws on it. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Fills the list as a launcher does: the factory of the service its adapter names, created and loaded. */
    ListView rows(View widget, int listId) throws Exception {
        ListView list = widget.findViewById(listId);
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        @SuppressWarnings("unchecked")
        Class<RemoteViewsService> type = (Class<RemoteViewsService>) Class.forName(intent.getComponent().getClassName());
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return factory.getCount(); }
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(context, parent);
            }
        });
        laidOut(widget);
        return list;
    }

    private static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
        return view;
    }

    /** Taps the view and follows the route into the app: the click handler, the welcome screens once, the launcher. */
    static MainActivity tap(AppStart app, View view) {
        view.performClick();
        Activity next = app.next();
        if (next instanceof AppWidgetClickHandlerActivity) next = app.next();
        if (next instanceof WelcomeActivity) {
            next.findViewById(R.id.next).performClick();
            ShadowLooper.idleMainLooper();
            next.findViewById(R.id.ok).performClick();
            return tap(app, view);
        }
        assertEquals(LaunchActivity.class, next.getClass());
        return app.next();
    }

    /** The texts of the views with textId in the list's rows. */
    static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }
}
