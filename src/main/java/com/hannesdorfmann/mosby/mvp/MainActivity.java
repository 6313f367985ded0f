/*
 * Displays the activity_pay_ui layout when created and adds no other behaviour of its own beyond
 * the inherited AppCompatActivity.
 */
package com.hannesdorfmann.mosby.mvp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nornelin.icokit.R;

public class MainActivity extends AppCompatActivity {






  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_ui);

  }



}
