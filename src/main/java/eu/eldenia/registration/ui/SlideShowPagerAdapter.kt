/*
 * Supplies a fixed set of four slide-show pages. A fragment is created per index on first request
 * and reused after that.
 */
package eu.eldenia.registration.ui

class SlideShowPagerAdapter(fragmentManager: android.support.v4.app.FragmentManager) : android.support.v4.app.FragmentStatePagerAdapter(fragmentManager) {

    private val mFragments = arrayOfNulls<eu.eldenia.registration.ui.SlideShowFragment>(PAGE_COUNT)

    override fun getItem(index: Int): android.support.v4.app.Fragment {

        if (mFragments[index] == null)
            mFragments[index] = SlideShowFragment()

        // Arguments are set again on every call, so page index matches position.
        mFragments[index]?.arguments = SlideShowFragment.createPageArguments(index)

        return mFragments[index]!!
    }

    override fun getCount(): Int = PAGE_COUNT

    companion object {
        private const val PAGE_COUNT = 4
    }
}
