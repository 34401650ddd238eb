/*
 * Declares an empty package-private class with no members.
 */
package com.lanreren.deeper;

class SonarSessionClosure
{
}
