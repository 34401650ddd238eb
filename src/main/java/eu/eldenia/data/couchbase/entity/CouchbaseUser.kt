/*
 * Holds a Couchbase server URL, user name and password as a mutable data class, with a
 * hand-written toString that quotes each field.
 */
package eu.eldenia.data.couchbase.entity

import android.support.annotation.Keep

/**
 * Entity class for couchbase settings
 *
 */
@Keep
data class CouchbaseUser(var url: String, var user: String, var password: String) {
    override fun toString(): String {
        return "CouchbaseUser{" +
                "url='" + url + '\''.toString() +
                ", user='" + user + '\''.toString() +
                ", password='" + password + '\''.toString() +
                '}'.toString()
    }

}
