/*
 * Fixed zero or negative ids for built-in category lists; compare them with equals.
 */
package cn.cynevik.calendar.android.plan.entity;

public interface SpecialCategoryIds {

    Long ID_DRAFT = -3L;
    Long ID_ARCHIVED = -2L;
    Long ID_UNCATEGORIZED = -1L;
    Long ID_DEFAULT = 0L;
    Long ID_ALL = -4L;
}
