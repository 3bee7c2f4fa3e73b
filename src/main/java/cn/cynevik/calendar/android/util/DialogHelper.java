package cn.cynevik.calendar.android.util;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.plan.entity.CategoryType;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * To-do list lookups for widgets and plan screens, and the change-scope chooser of repeating plans.
 * Categories are stored once per database (PlanCategory has no owner column), so userId names the
 * signed-in user whose database is open and takes no part in the query.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** Name of a to-do list: the built-in lists by their label, stored ones from the database; null when unknown. */
    public static String getCategoryName(int userId, long categoryId) {
        int builtIn = builtInName(categoryId);
        if (builtIn != 0) {
            return WMApplication.getInstance().getString(builtIn);
        }
        PlanCategory category = WMApplication.getInstance().getDaoSession().getPlanCategoryDao().load(categoryId);
        return category == null ? null : category.getName();
    }

    /** True for a built-in list and for a stored category that still exists. */
    public static boolean isCategoryValid(int userId, long categoryId) {
        return builtInName(categoryId) != 0
                || WMApplication.getInstance().getDaoSession().getPlanCategoryDao().load(categoryId) != null;
    }

    private static int builtInName(long id) {
        if (id == CategoryType.ID_COLLECT_BOX) return R.string.plan_belong_type_collect;
        if (id == CategoryType.ID_NEXT_STEP) return R.string.plan_belong_type_next;
        if (id == CategoryType.ID_FUTURE) return R.string.plan_belong_type_future;
        if (id == CategoryType.ID_COLLECTED) return R.string.plan_has_collect;
        if (id == CategoryType.ID_ARCHIVED) return R.string.plan_belong_type_time;
        if (id == CategoryType.ID_ALL_TODO) return R.string.plan_cate_all;
        return 0;
    }

    /**
     * Asks which plans of a repeating series a change applies to. The callback gets the scope as
     * the plan screens read it: 1 this plan, 2 this and later ones, 3 all, 4 the past ones.
     * Nothing happens without a FragmentManager or when the chooser is dismissed. A chooser restored
     * after re-creation has lost its callback and closes itself, so the next save asks again.
     */
    public static void showChangeScopeDialog(FragmentManager fragmentManager, Function1<? super Integer, Unit> onScope) {
        if (fragmentManager == null) return;
        ScopeDialog dialog = new ScopeDialog();
        dialog.onScope = onScope;
        dialog.show(fragmentManager, "plan_change_scope");
    }

    public static final class ScopeDialog extends DialogFragment {
        Function1<? super Integer, Unit> onScope;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (onScope == null) dismiss();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.plan_change_scope)
                    .setItems(R.array.plan_change_scope_arrays, (d, which) -> {
                        if (onScope != null) onScope.invoke(which + 1);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /** Icon of a to-do list in the to-do screens: the inbox for the collect box, a list otherwise. */
    public static int getCategoryIcon(long categoryId, int type) {
        return categoryId == CategoryType.ID_COLLECT_BOX ? R.drawable.ic_plan_inbox : R.drawable.ic_plan_list;
    }
}
