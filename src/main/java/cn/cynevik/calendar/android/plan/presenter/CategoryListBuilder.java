/*
 * Merges the stored categories with five built-in entries and puts each built-in's plan count into
 * its updateTime field. PlanPresenter passes INSTANCE to combineLatest as the combiner of three
 * streams: the stored categories, (category id, count) pairs, and the count of collected plans.
 * ID_DEFAULT takes the collected count directly. Each other built-in takes its count from the
 * first pair with its id, found by a linear scan over the pairs, or 0 when there is none.
 */
package cn.cynevik.calendar.android.plan.presenter;

import kotlin.jvm.internal.Intrinsics;

import android.util.Pair;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds;

import io.reactivex.functions.Function3;

import java.util.List;

final class CategoryListBuilder<T1, T2, T3, R> implements Function3<List<PlanCategory>, List<? extends Pair<Long, Integer>>, Long, List<PlanCategory>> {
    /**
     * The class has no state of its own, so this one instance is shared by both combineLatest uses
     * in PlanPresenter.
     */
    public static final CategoryListBuilder INSTANCE = new CategoryListBuilder();

    CategoryListBuilder() {
    }

    // 在查询到的分类前后加入内置分类，并为其填入对应的计划数量（无记录时为 0）
    @Override
    public final List<PlanCategory> apply(List<PlanCategory> categories, List<? extends Pair<Long, Integer>> countPairs, Long collectedCount) {
        Intrinsics.checkParameterIsNotNull(categories, "list1");
        Intrinsics.checkParameterIsNotNull(countPairs, "list2");
        Intrinsics.checkParameterIsNotNull(collectedCount, "t3");
        // categories is modified in place and returned, so it must be mutable. Each built-in is
        // inserted at index 0 and pushes earlier ones down. The final order is ID_DRAFT,
        // ID_ARCHIVED, ID_UNCATEGORIZED, ID_DEFAULT, the stored categories, and ID_ALL last.
        PlanCategory cateCollectBox = new PlanCategory(ContextExtensionsKt.getString(cn.cynevik.calendar.android.R.string.plan_has_collect), 0);
        cateCollectBox.setId(SpecialCategoryIds.ID_DEFAULT);
        // The collect box uses collectedCount directly rather than a pair from countPairs.
        cateCollectBox.setUpdateTime(collectedCount);
        categories.add(0, cateCollectBox);

        PlanCategory cateBelongFuture = new PlanCategory(ContextExtensionsKt.getString(cn.cynevik.calendar.android.R.string.plan_belong_type_future), 3);
        cateBelongFuture.setId(SpecialCategoryIds.ID_UNCATEGORIZED);
        // Example: with pairs [(ID_ARCHIVED, 2), (ID_UNCATEGORIZED, 4), (ID_UNCATEGORIZED, 9)] the
        // loop stops at the first ID_UNCATEGORIZED pair, so the count is 4. With no matching pair,
        // or a matching pair whose count is null, the count stays 0.
        Pair<Long, Integer> futurePair = null;
        for (Pair<Long, Integer> pair : countPairs) {
            // areEqual compares the boxed ids with equals and treats two nulls as equal, so ids
            // match by value rather than by Long identity.
            if (Intrinsics.areEqual((Long) pair.first, SpecialCategoryIds.ID_UNCATEGORIZED)) {
                futurePair = pair;
                break;
            }
        }
        long futureCount = 0L;
        if (futurePair != null && futurePair.second != null) {
            // The Integer count widens to long for setUpdateTime. The stored categories in the
            // list keep the updateTime the store gave them.
            futureCount = futurePair.second.intValue();
        }
        cateBelongFuture.setUpdateTime(Long.valueOf(futureCount));
        categories.add(0, cateBelongFuture);

        PlanCategory cateBelongNext = new PlanCategory(ContextExtensionsKt.getString(cn.cynevik.calendar.android.R.string.plan_belong_type_next), 2);
        cateBelongNext.setId(SpecialCategoryIds.ID_ARCHIVED);
        // Same lookup for ID_ARCHIVED; inserting it at 0 puts it ahead of ID_UNCATEGORIZED.
        Pair<Long, Integer> nextPair = null;
        for (Pair<Long, Integer> pair : countPairs) {
            if (Intrinsics.areEqual((Long) pair.first, SpecialCategoryIds.ID_ARCHIVED)) {
                nextPair = pair;
                break;
            }
        }
        long nextCount = 0L;
        if (nextPair != null && nextPair.second != null) {
            nextCount = nextPair.second.intValue();
        }
        cateBelongNext.setUpdateTime(Long.valueOf(nextCount));
        categories.add(0, cateBelongNext);

        PlanCategory cateBelongCollect = new PlanCategory(ContextExtensionsKt.getString(cn.cynevik.calendar.android.R.string.plan_belong_type_collect), 1);
        cateBelongCollect.setId(SpecialCategoryIds.ID_DRAFT);
        // Same lookup for ID_DRAFT, which is inserted at 0 last and so ends up first in the
        // result.
        Pair<Long, Integer> collectPair = null;
        for (Pair<Long, Integer> pair : countPairs) {
            if (Intrinsics.areEqual((Long) pair.first, SpecialCategoryIds.ID_DRAFT)) {
                collectPair = pair;
                break;
            }
        }
        long collectCount = 0L;
        if (collectPair != null && collectPair.second != null) {
            collectCount = collectPair.second.intValue();
        }
        cateBelongCollect.setUpdateTime(Long.valueOf(collectCount));
        categories.add(0, cateBelongCollect);

        PlanCategory cateBelongInbox = new PlanCategory(ContextExtensionsKt.getString(cn.cynevik.calendar.android.R.string.plan_belong_type_time), 5);
        cateBelongInbox.setId(SpecialCategoryIds.ID_ALL);
        Pair<Long, Integer> timePair = null;
        for (Pair<Long, Integer> pair : countPairs) {
            if (Intrinsics.areEqual((Long) pair.first, SpecialCategoryIds.ID_ALL)) {
                timePair = pair;
                break;
            }
        }
        long timeCount = 0L;
        if (timePair != null && timePair.second != null) {
            timeCount = timePair.second.intValue();
        }
        cateBelongInbox.setUpdateTime(Long.valueOf(timeCount));
        // ID_ALL is appended rather than inserted. With 3 stored categories it sits at index 7,
        // after the 4 leading built-ins at 0 to 3 and the stored ones at 4 to 6.
        categories.add(cateBelongInbox);
        // The returned list is the same object that came in as categories, now five entries
        // longer.
        return categories;
    }
}
