/*
 * Maps each plan found by searchPlans to a pair of its content, with the search key highlighted,
 * and the plan itself, keeping the order the store returned. The key is captured at construction,
 * so each search builds its own mapper.
 */
package cn.cynevik.calendar.android.plan.presenter;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;
import cn.cynevik.calendar.android.plan.entity.Plan;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class SearchResultMapper<T, R> implements Function {
    final String key;

    SearchResultMapper(String str) {
        this.key = str;
    }

    public final List<Pair<CharSequence, Plan>> apply(List<Plan> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        Iterable<Plan> iterable = it;
        // The list is sized up front to the input's size; collectionSizeOrDefault falls back to 10
        // only when the input is not a Collection.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Plan plan : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(plan, "it");
            String content = plan.getContent();
            Intrinsics.checkExpressionValueIsNotNull(content, "it.content");
            // The highlight color is looked up again for every plan. A plan with null content
            // fails the check above, and the search stream errors.
            arrayList.add(new Pair(ViewExtensionsKt.highlightText(content, this.key, ContextExtensionsKt.getColor(cn.cynevik.calendar.android.R.color.color_search_key)), plan));
        }
        return (List) arrayList;
    }

    @Override
    public Object apply(Object obj) {
        return apply((List) obj);
    }
}
