package totem.app;

/**
 * Base of screens that pick a photo; the subclass starts the camera or gallery and handles the
 * result in onActivityResult.
 */
public class PhotoPickerActivity extends BaseActivity {
}
