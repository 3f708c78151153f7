package com.rallavio.android.penhub.activity;

public class MyBoxDocumentActivity extends BaseActivity {
}
