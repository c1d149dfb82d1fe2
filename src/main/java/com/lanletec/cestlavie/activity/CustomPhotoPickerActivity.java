package com.lanletec.cestlavie.activity;

import totem.app.BaseActivity;

/**
 * Base of the screens that pick a photo (camera, gallery, crop); the subclass does the picking.
 */
public abstract class CustomPhotoPickerActivity extends BaseActivity {
}
