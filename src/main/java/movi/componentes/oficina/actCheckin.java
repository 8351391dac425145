/*
 * Shows one padded label with the check-in id and chassis from the intent extras; a missing
 * ID_CHECKIN shows 0, and a missing CHASSI shows "null".
 */
package movi.componentes.oficina;

import android.os.Bundle;
import android.widget.TextView;

import movi.componentes.classes.ExtendedActivity;

/**
 * The check-in (vehicle checklist) given by ID_CHECKIN, for the vehicle CHASSI.
 */
public class actCheckin extends ExtendedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView lbl = new TextView(this);
        lbl.setPadding(32, 32, 32, 32);
        lbl.setText("Checklist " + getIntent().getLongExtra("ID_CHECKIN", 0) + "\nChassi " + getIntent().getStringExtra("CHASSI"));
        setContentView(lbl);
    }
}
