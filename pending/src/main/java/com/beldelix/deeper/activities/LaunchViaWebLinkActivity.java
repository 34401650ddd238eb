/*
 * Activity type that adds nothing to DeeperConnectionActivity and takes all of its behavior from
 * it.
 */
package com.beldelix.deeper.activities;

public class LaunchViaWebLinkActivity extends DeeperConnectionActivity
{
}
