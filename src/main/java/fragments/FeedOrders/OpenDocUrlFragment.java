package fragments.FeedOrders;

import fragments.Documents.DocumentUrlViewFragment;

import services.BaseService;

/**
 * Shows an office document (Word, PowerPoint, XML) from its URL. A web view cannot render those
 * itself, so the file is opened through the Google Docs viewer, as the document details screen
 * does.
 */
public class OpenDocUrlFragment extends DocumentUrlViewFragment {

    private static final String DOC_VIEWER_URL = "https://drive.google.com/gview?embedded=true&url=";

    public static OpenDocUrlFragment newInstance(String url) {
        OpenDocUrlFragment fragment = new OpenDocUrlFragment();
        fragment.setArguments(getUrlArgs(url));
        return fragment;
    }

    @Override
    protected String getPageUrl(String url) {
        return DOC_VIEWER_URL + BaseService.encodeUrlString(url);
    }
}
