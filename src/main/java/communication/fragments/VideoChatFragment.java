/*
 * Adds no members to BaseFragment, so it behaves exactly as its base.
 */
package communication.fragments;

import fragments.BaseFragment;

public class VideoChatFragment extends BaseFragment {
}
