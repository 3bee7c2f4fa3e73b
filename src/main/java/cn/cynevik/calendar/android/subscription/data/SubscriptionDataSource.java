package cn.cynevik.calendar.android.subscription.data;

import cn.cynevik.calendar.android.api.gson.HuangLiEvents;
import cn.cynevik.calendar.android.api.gson.SubsRecommendResult;
import cn.cynevik.calendar.android.api.gson.SubscriptEvents;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.api.gson.SubscriptionSearchResult;
import cn.cynevik.calendar.android.api.gson.SubscriptionUpdated;
import cn.cynevik.calendar.android.subscription.model.ReminderItem;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;

import io.reactivex.Observable;

import java.util.List;

/**
 * Implemented by a local database source and a remote network source, and each serves only part of
 * these methods. The local one throws from getMore and getEvents; the remote one throws from
 * listItemIds.
 */
public interface SubscriptionDataSource {

    /**
     * 获取更多
     */
    Observable<SubscriptionMore> getMore(int sid);

    /**
     * 获取订阅事件列表
     *
     * @param sid 订阅ID
     * @return 订阅事件列表
     */
    Observable<SubscriptEvents> getEvents(int sid);

    /**
     * 基于sid查询所有item id
     *
     * @param sid 订阅的ID
     * @return item ID 列表
     */
    List<Integer> listItemIds(String sid);

    /**
     * 删除具体的某一项
     *
     * @param sid   订阅的ID
     * @param itemId 待删除的item id
     */
    Observable<Integer> deleteItem(String sid, int itemId);

    /**
     * 添加订阅
     *
     * @param sid  订阅sid
     * @return 插入成功的订阅项
     */
    Observable<SubscriptionItem> insertItem(String sid, SubscriptionItem item);

    /**
     * 基于sid查询所有item
     *
     * @param sid 订阅SID
     */
    Observable<List<SubscriptionItem>> listItems(String sid);

    /**
     * 获取事件列表
     */
    Observable<SubscriptionEventManager> getDetail(String sid, Integer itemId);

    /**
     * 获取某一个区间的事件
     */
    Observable<SubscriptionEventManager> getDetailInRange(String sid, long from, long to);

    /**
     * 检测更新
     */
    Observable<SubscriptionUpdated> getUpdated(String sid);

    /**
     * 检索某一个关键词
     */
    Observable<SubscriptionListBuilder> searchItems(String sid, String keyword, boolean fromRemote);

    /**
     * 搜索远端项目
     */
    Observable<SubscriptionSearchResult> searchRemote(String keyword);

    /**
     * 获取推荐的订阅
     */
    Observable<SubsRecommendResult> getRecommendations();

    /**
     * 获取黄历事件
     *
     * @param sid 订阅SID
     * @return 黄历事件
     */
    Observable<HuangLiEvents> getHuangLiEvents(int sid, int year, int month);

    /**
     * 从时间点到时间点查询所有的
     */
    List<ReminderItem> listHuangLi(long from, long to);

    /**
     * 查询明细
     *
     * @param sid  订阅SID
     * @param from 开始时间
     * @param to   结束时间
     */
    SubscriptionEventManager queryDetail(String sid, long from, long to);

    /**
     * 获取某一个事件
     */
    Observable<SubscriptionEvent> getEvent(String sid, long eventId);

    /**
     * 更新订阅事件
     */
    Observable<SubscriptionEvent> updateEvent(SubscriptionEvent event);

    /**
     * 更新订阅实体
     */
    void updateItem(SubscriptionItem item);

    /**
     * 统计item个数
     *
     * @param sid 订阅SID
     * @return item个数
     */
    int countItems(String sid);

    /**
     * 基于Sid和itemId获取订阅实体
     */
    SubscriptionItem getItem(String sid, int itemId);

    /**
     * 插入事件
     */
    void insertEvents(String sid, List<SubscriptionEvent> eventList);

    /**
     * 删除某一项的所有事件
     */
    void deleteEvents(String sid, int itemId);

    /**
     * 删除黄历
     */
    void clearHuangLi(String sid, int itemId);

    /**
     * 添加黄历
     */
    void insertHuangLi(String sid, List<ReminderItem> itemList);
}
