package rrule

/** The four repeat frequencies the custom repeat editor offers, in its wheel order. */
enum class Frequency { DAILY, WEEKLY, MONTHLY, YEARLY }
