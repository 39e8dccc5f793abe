/*
 * Turns raw subscription fields into one display label. A placeholder is returned when the user is
 * not subscribed or the type is unknown. Lifetime members get a bare label. Other members get the
 * label followed by the expiry date in parentheses, when it can be read. The expiry may be an ISO
 * date prefix or epoch milliseconds formatted in the given time zone.
 */
package com.valrebex.suji.ui.settings

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ContactMemberFormatter {

    private val DATE_PREFIX_REGEX = Regex("^\\d{4}-\\d{2}-\\d{2}")
    private const val DATE_PATTERN = "yyyy-MM-dd"

    fun format(
        subscribeStatus: String?,
        subscribeType: String?,
        subscribeProductType: String?,
        subscribeExpireTime: String?,
        timeZone: TimeZone = TimeZone.getDefault()
    ): String {
        // This is an exact, case-sensitive comparison, so null or any other status gives the
        // placeholder.
        if (subscribeStatus != "SUBSCRIBED") {
            return "无"
        }

        // The product type is checked before subscribeType, and the first recognized value wins.
        // For example, " year " and "MONTH" give YEAR, while "TRIAL" and "month" give MONTH.
        // Locale.US keeps uppercasing independent of the device locale.
        val memberType = sequenceOf(subscribeProductType, subscribeType)
            .mapNotNull { it?.trim()?.uppercase(Locale.US) }
            .firstNotNullOfOrNull {
                when (it) {
                    "MONTH" -> MemberType.MONTH
                    "YEAR" -> MemberType.YEAR
                    "LIFE_TIME" -> MemberType.LIFETIME
                    else -> null
                }
            } ?: return "无"

        // Lifetime ignores the expire time entirely.
        if (memberType == MemberType.LIFETIME) {
            return memberType.label
        }

        // An unreadable expiry drops only the date, not the label.
        val expiryDate = formatExpiryDate(subscribeExpireTime, timeZone)
            ?: return memberType.label

        return "${memberType.label}($expiryDate)"
    }

    private fun formatExpiryDate(value: String?, timeZone: TimeZone): String? {
        val normalized = value?.trim().orEmpty()
        if (normalized.isEmpty()) return null

        // The prefix is validated by LocalDate.parse. An impossible month such as 13 falls through
        // to the number path, which also fails because the text is not a number.
        DATE_PREFIX_REGEX.find(normalized)?.value?.let { datePrefix ->
            runCatching { LocalDate.parse(datePrefix) }.getOrNull()?.let { return it.toString() }
        }

        // The value is read as epoch milliseconds. Zero and negative values are rejected.
        val timestamp = normalized.toLongOrNull()?.takeIf { it > 0 } ?: return null
        // A fresh formatter is made on each call because SimpleDateFormat is not thread-safe.
        return SimpleDateFormat(DATE_PATTERN, Locale.US).apply {
            this.timeZone = timeZone
        }.format(Date(timestamp))
    }

    private enum class MemberType(val label: String) {
        LIFETIME("永久会员"),
        YEAR("年会员"),
        MONTH("月会员")
    }
}
