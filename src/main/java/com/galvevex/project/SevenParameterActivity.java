/*
 * Shows and edits the seven-parameter transform values: three translations, three rotations and a
 * scale. They live in the BursaParam object returned by
 * CoordinateSystemDatum.CreateInist().getmSevenParam(). init fills the fields from that object,
 * and OK parses the fields and writes them back through its setters before finishing. When started
 * with "CREATE_EDIT_COORDINATED_SYSTEM" equal to "PRECOORD_SYSTEM_PREVIEW", the fields are locked
 * and OK closes without saving.
 */
package com.galvevex.project;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordinateSystemDatum;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_seven_parameter)
public class SevenParameterActivity extends BaseActivity {

    @ViewInject(R.id.idEtSevenParameterXTranslation)
    EditText xTranslationEdit;
    @ViewInject(R.id.idEtSevenParameterYTranslation)
    EditText yTranslationEdit;
    @ViewInject(R.id.idEtSevenParameterZTranslation)
    EditText zTranslationEdit;
    @ViewInject(R.id.idEtSevenParameterXAxisRotation)
    EditText xRotationEdit;
    @ViewInject(R.id.idEtSevenParameterYAxisRotation)
    EditText yRotationEdit;
    @ViewInject(R.id.idEtSevenParameterZAxisRotation)
    EditText zRotationEdit;
    @ViewInject(R.id.idEtSevenParameterScale)
    EditText scaleEdit;

    /**
     * No copy is made; saveParams writes straight into the object from getmSevenParam.
     */
    private BursaParam bursaParam = null;
    private boolean previewMode = false;

    @Override
    protected void init() {

        ActionBar ab = this.getSupportActionBar();
        ab.setTitle(R.string.title_activity_seven_parameter_text);

        bursaParam = CoordinateSystemDatum.CreateInist().getmSevenParam();

        // Translations use 6 decimals, rotations 8 and scale 11, with the English locale so the
        // separator is a dot; a scale of 0.000001234 shows as "0.00000123400".
        xTranslationEdit.setText(String.format(Locale.ENGLISH, "%.6f", bursaParam.getDx()));
        yTranslationEdit.setText(String.format(Locale.ENGLISH, "%.6f", bursaParam.getDy()));
        zTranslationEdit.setText(String.format(Locale.ENGLISH, "%.6f", bursaParam.getDz()));
        xRotationEdit.setText(String.format(Locale.ENGLISH, "%.8f", bursaParam.getRx()));
        yRotationEdit.setText(String.format(Locale.ENGLISH, "%.8f", bursaParam.getRy()));
        zRotationEdit.setText(String.format(Locale.ENGLISH, "%.8f", bursaParam.getRz()));
        scaleEdit.setText(String.format(Locale.ENGLISH, "%.11f", bursaParam.getScale()));

        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            String preCoord = sourceIntent.getStringExtra("CREATE_EDIT_COORDINATED_SYSTEM");
            if (preCoord != null) {
                if (preCoord.equals("PRECOORD_SYSTEM_PREVIEW")) {
                    previewMode = true;
                    // Passing true is what locks the fields; passing false leaves them as they are
                    // and does not unlock them.
                    setInputEnabled(previewMode);
                }
            }
        }
    }

    // In preview mode all fields become read-only
    private void setInputEnabled(boolean previewMode) {

        // Making the fields non-focusable stops keyboard editing while the values stay visible.
        if (previewMode) {

            xTranslationEdit.setFocusable(false);
            xTranslationEdit.setFocusableInTouchMode(false);

            yTranslationEdit.setFocusable(false);
            yTranslationEdit.setFocusableInTouchMode(false);

            zTranslationEdit.setFocusable(false);
            zTranslationEdit.setFocusableInTouchMode(false);

            xRotationEdit.setFocusable(false);
            xRotationEdit.setFocusableInTouchMode(false);

            yRotationEdit.setFocusable(false);
            yRotationEdit.setFocusableInTouchMode(false);

            zRotationEdit.setFocusable(false);
            zRotationEdit.setFocusableInTouchMode(false);

            scaleEdit.setFocusable(false);
            scaleEdit.setFocusableInTouchMode(false);
        }
    }

    /**
     * All seven fields are parsed before any setter runs. A field that cannot be parsed throws
     * NumberFormatException first, leaving bursaParam unchanged. An empty field becomes 0, and
     * surrounding spaces are trimmed, so " 1.5 " gives 1.5.
     */
    private void saveParams() {

        double dx = 0, dy = 0, dz = 0, rx = 0, ry = 0, rz = 0, scale = 0;

        String text = xTranslationEdit.getText().toString().trim();
        dx = text.isEmpty() ? 0 : Double.parseDouble(text);

        text = yTranslationEdit.getText().toString().trim();
        dy = text.isEmpty() ? 0 : Double.parseDouble(text);

        text = zTranslationEdit.getText().toString().trim();
        dz = text.isEmpty() ? 0 : Double.parseDouble(text);

        text = xRotationEdit.getText().toString().trim();
        rx = text.isEmpty() ? 0 : Double.parseDouble(text);

        text = yRotationEdit.getText().toString().trim();
        ry = text.isEmpty() ? 0 : Double.parseDouble(text);

        text = zRotationEdit.getText().toString().trim();
        rz = text.isEmpty() ? 0 : Double.parseDouble(text);

        text = scaleEdit.getText().toString().trim();
        scale = text.isEmpty() ? 0 : Double.parseDouble(text);

        bursaParam.setDx(dx);
        bursaParam.setDy(dy);
        bursaParam.setDz(dz);
        bursaParam.setRx(rx);
        bursaParam.setRy(ry);
        bursaParam.setRz(rz);
        bursaParam.setScale(scale);
    }

    @Event(R.id.idBtnSevenParameterOK)
    private void onClickOk(View v) {

        // If parsing fails, the screen stays open with no message, so the user can correct the
        // value.
        if (!previewMode) {
            try {
                saveParams();
            } catch (NumberFormatException e) {
                return;
            }
        }
        finish();
    }
}
