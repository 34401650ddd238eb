/*
 * Splits a trimmed full name at its first space into a first name and a last name.
 */
package eu.eldenia.registration.util

public class FullName(public val firstName: String, public val lastName: String) {
    public companion object {
        public fun parse(value: String): FullName {
            // Removes leading and trailing spaces and control characters, such as tabs and
            // newlines.
            val trimmedValue = value.trim { it <= ' ' }
            val splitIndex = trimmedValue.indexOf(' ')
            if (splitIndex >= 0) {
                val firstName = trimmedValue.substring(0, splitIndex)
                // For example, " Ana Maria Lopez " gives "Ana" and "Maria Lopez", because only the
                // first space splits; with no space, the last name is empty.
                val lastName = trimmedValue.substring(splitIndex + 1)
                return FullName(firstName, lastName)
            } else {
                return FullName(trimmedValue, "")
            }
        }
    }
}
