/*
 * Builds the calibration screen for one service call, where the user records pump calibrations,
 * the nozzles on each pump face, and before-and-after readings for each nozzle, then prints a
 * report for one calibration. onCreate parses the call from the arguments and creates the two list
 * adapters. onCreateView inflates the screen and three dialogs: calibration details, the nozzle
 * list for face A or B, and a four-page nozzle editor. The shared fields selectedCalibration,
 * selectedSide and selectedNozzle carry the user's choice from one dialog to the next. A
 * background task writes the report for the chosen calibration and hands the file to the system
 * print service.
 */
package app.callclose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.listeners.CalibrationActionListener;
import app.listeners.NozzleActionListener;
import valvotec.b2d.R;
import app.print.FilePrintAdapter;
import app.session.SessionManager;
import app.ui.CalibrationAdapter;
import app.ui.NozzleAdapter;
import app.ui.ServiceReportBuilder;
import valvotec.model.Call;
import valvotec.model.DetailResponse;
import valvotec.model.Nozzle;
import valvotec.model.ProductCalibration;
import valvotec.model.PumpFace;

/**
 * Calibrations and their nozzles live only in memory in this fragment. The adapter callbacks set
 * here use views and dialogs created in onCreateView, so they depend on that method having run
 * first.
 */
public class CalibrationFragment extends Fragment {

    /**
     * Session store, read only in PrintFormTask for the user's name on the report.
     */
    private SessionManager appSession;
    private TextView dialogTitle;
    private TextView tabA;
    private TextView tabB;

    /**
     * Headers of the nozzle editor's four pages: before work, before calibration, after
     * calibration, after work.
     */
    private TextView tvPreWork, tvAfterWork, tvPreCalib, tvAfterCalib;
    private CardView layoutCalib, layoutWork, layoutCalibAf, layoutAfWork;
    /**
     * Before-work and before-calibration inputs; each input in the next line is the matching
     * after-stage field and has an "Af" suffix.
     */
    private EditText mechTotal, electTotal, brodiSerial, firstMeasure, secondMeasure, thirdMeasure, masterMeter1, masterMeter2, masterMeter3, dispenser1, dispenser2, dispenser3, error1, error2, error3;
    private EditText mechTotalAf, electTotalAf, brodiSerialAf, firstMeasureAf, secondMeasureAf, thirdMeasureAf, masterMeter1Af, masterMeter2Af, masterMeter3Af, dispenser1Af, dispenser2Af, dispenser3Af, error1Af, error2Af, error3Af;
    /**
     * LPG inputs, made visible and saved only when isP110 is true.
     */
    private EditText lpgDensity, lpgInstantDensity, lpgHeat, lpgAtcCoefficient;
    private EditText lpgDensityAf, lpgInstantDensityAf, lpgHeatAf, lpgAtcCoefficientAf;
    private AlertDialog calibrationDialog;
    private AlertDialog nozzleListDialog;
    private AlertDialog nozzleEditDialog;

    private AlertDialog validationDialog;
    private CalibrationAdapter calibrationAdapter;
    private NozzleAdapter nozzleAdapter;

    private EditText brandField, modelField, fuelTypeField, dispenserField, measureSerialField, cpuModelField, cpuVersionField, brodiMeterField;
    private CardView spinKit;
    private LinearLayout proList;
    private ServiceReportBuilder pdfReportBuilder;

    /**
     * Backing list of calibrationAdapter; list position plus one gives the number in each
     * calibration's name.
     */
    private List<ProductCalibration> calibrations;
    /**
     * Nozzles of the currently shown face, handed to nozzleAdapter. It is refilled from the pump
     * face list after each add, edit, delete or tab switch.
     */
    private List<Nozzle> nozzles;

    private Gson gson;
    /**
     * "A" or "B"; any value other than "A" is treated as face B by the add, save and delete code.
     */
    private String selectedSide;
    private Spinner nozzleSpinner;
    /**
     * The service call parsed from the fragment arguments; its category sets isP110 and it heads
     * the printed report.
     */
    private Call detailCall;
    /**
     * True when the call's service category code is "P110"; it turns on the LPG fields on screen,
     * in saving and in the report totals.
     */
    private boolean isP110;

    /**
     * Set by each calibration callback (nozzles, remove, print) before its dialog or task uses it.
     */
    private ProductCalibration selectedCalibration;
    /**
     * Null means the editor's save adds a new nozzle; non-null means save writes into this
     * existing nozzle in place.
     */
    private Nozzle selectedNozzle;
    /**
     * Spinner entries and nozzle ids in one list. Position i holds the label for the (i+1)th
     * nozzle, and the array length caps a face at five nozzles.
     */
    private String[] nozzleLabels = new String[]{"1.Tabanca", "2.Tabanca", "3.Tabanca", "4.Tabanca", "5.Tabanca"};

    /**
     * Linear search for a nozzle id in nozzleLabels. For example "3.Tabanca" gives 2; an id not in
     * the array gives -1.
     */
    private int indexOfNozzleLabel(String label){
        for (int i = 0; i < nozzleLabels.length; i++) {
            if(nozzleLabels[i].equals(label)){
                return i;
            }
        }
        return -1;
    }


    /**
     * Switches the nozzle editor between its four pages. Each case marks one header selected,
     * shows its card, hides the other three, and fills that page from selectedNozzle.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view id picks the page. onNozzleClick also calls this listener directly with
            // each header view, which runs the same code as a tap.
            switch (view.getId()){
                case R.id.tvPreWork:
                    tvPreWork.setSelected(true);
                    tvAfterWork.setSelected(false);
                    tvPreCalib.setSelected(false);
                    tvAfterCalib.setSelected(false);

                    layoutWork.setVisibility(View.VISIBLE);
                    layoutCalib.setVisibility(View.GONE);
                    layoutCalibAf.setVisibility(View.GONE);
                    layoutAfWork.setVisibility(View.GONE);
                    // Fields are filled from the selected nozzle when a tab is clicked (all four
                    // when a nozzle opens for editing). Every click reloads them, replacing any unsaved text on that page. With no nozzle
                    // selected, the fields keep the prefilled or last typed values.
                    if(selectedNozzle != null){
                        // Numbers go through String.valueOf, so a stored 2.0 is shown as "2.0".
                        mechTotal.setText(String.valueOf(selectedNozzle.getPreTotal().getMechanicTotal()));
                        electTotal.setText(String.valueOf(selectedNozzle.getPreTotal().getElectronicTotal()));
                        brodiSerial.setText(String.valueOf(selectedNozzle.getPreTotal().getBrodimetriSerial()));
                        // The LPG fields load only for P110 calls, matching the only case in which
                        // they are saved.
                        if(isP110){
                            lpgDensity.setText(String.valueOf(selectedNozzle.getPreTotal().getLpgDensity()));
                            lpgInstantDensity.setText(String.valueOf(selectedNozzle.getPreTotal().getLpgInstantDensity()));
                            lpgHeat.setText(String.valueOf(selectedNozzle.getPreTotal().getLpgHeat()));
                            lpgAtcCoefficient.setText(String.valueOf(selectedNozzle.getPreTotal().getAtcCoefficient()));
                        }
                    }
                    break;
                // After-work page: same steps as above, with the after totals.
                case R.id.tvAfterWork:
                    tvPreWork.setSelected(false);
                    tvAfterWork.setSelected(true);
                    tvPreCalib.setSelected(false);
                    tvAfterCalib.setSelected(false);

                    layoutWork.setVisibility(View.GONE);
                    layoutCalib.setVisibility(View.GONE);
                    layoutCalibAf.setVisibility(View.GONE);
                    layoutAfWork.setVisibility(View.VISIBLE);
                    if(selectedNozzle != null){
                        mechTotalAf.setText(String.valueOf(selectedNozzle.getAfterTotal().getMechanicTotal()));
                        electTotalAf.setText(String.valueOf(selectedNozzle.getAfterTotal().getElectronicTotal()));
                        brodiSerialAf.setText(String.valueOf(selectedNozzle.getAfterTotal().getBrodimetriSerial()));
                        if(isP110){
                            lpgDensityAf.setText(String.valueOf(selectedNozzle.getAfterTotal().getLpgDensity()));
                            lpgInstantDensityAf.setText(String.valueOf(selectedNozzle.getAfterTotal().getLpgInstantDensity()));
                            lpgHeatAf.setText(String.valueOf(selectedNozzle.getAfterTotal().getLpgHeat()));
                            lpgAtcCoefficientAf.setText(String.valueOf(selectedNozzle.getAfterTotal().getAtcCoefficient()));
                        }
                    }
                    break;
                case R.id.tvPreCalib:
                    tvPreWork.setSelected(false);
                    tvAfterWork.setSelected(false);
                    tvPreCalib.setSelected(true);
                    tvAfterCalib.setSelected(false);

                    layoutWork.setVisibility(View.GONE);
                    layoutCalib.setVisibility(View.VISIBLE);
                    layoutCalibAf.setVisibility(View.GONE);
                    layoutAfWork.setVisibility(View.GONE);
                    if(selectedNozzle != null){
                        // Before-calibration page: three measurement rows, each with a measure, a
                        // master beaker value, a dispenser value and a fault rate.
                        firstMeasure.setText(String.valueOf(selectedNozzle.getPreCalib().getMeasure1()));
                        secondMeasure.setText(String.valueOf(selectedNozzle.getPreCalib().getMeasure2()));
                        thirdMeasure.setText(String.valueOf(selectedNozzle.getPreCalib().getMeasure3()));
                        masterMeter1.setText(String.valueOf(selectedNozzle.getPreCalib().getMasterBeaker1()));
                        masterMeter2.setText(String.valueOf(selectedNozzle.getPreCalib().getMasterBeaker2()));
                        masterMeter3.setText(String.valueOf(selectedNozzle.getPreCalib().getMasterBeaker3()));
                        dispenser1.setText(String.valueOf(selectedNozzle.getPreCalib().getDispenser1()));
                        dispenser2.setText(String.valueOf(selectedNozzle.getPreCalib().getDispenser2()));
                        dispenser3.setText(String.valueOf(selectedNozzle.getPreCalib().getDispenser3()));
                        error1.setText(String.valueOf(selectedNozzle.getPreCalib().getFaultRate1()));
                        error2.setText(String.valueOf(selectedNozzle.getPreCalib().getFaultRate2()));
                        error3.setText(String.valueOf(selectedNozzle.getPreCalib().getFaultRate3()));

                    }
                    break;
                case R.id.tvAfterCalib:
                    tvPreWork.setSelected(false);
                    tvAfterWork.setSelected(false);
                    tvPreCalib.setSelected(false);
                    tvAfterCalib.setSelected(true);

                    layoutWork.setVisibility(View.GONE);
                    layoutCalib.setVisibility(View.GONE);
                    layoutCalibAf.setVisibility(View.VISIBLE);
                    layoutAfWork.setVisibility(View.GONE);
                    if(selectedNozzle != null){

                        firstMeasureAf.setText(String.valueOf(selectedNozzle.getAfterCalib().getMeasure1()));
                        secondMeasureAf.setText(String.valueOf(selectedNozzle.getAfterCalib().getMeasure2()));
                        thirdMeasureAf.setText(String.valueOf(selectedNozzle.getAfterCalib().getMeasure3()));
                        masterMeter1Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getMasterBeaker1()));
                        masterMeter2Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getMasterBeaker2()));
                        masterMeter3Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getMasterBeaker3()));
                        dispenser1Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getDispenser1()));
                        dispenser2Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getDispenser2()));
                        dispenser3Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getDispenser3()));
                        error1Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getFaultRate1()));
                        error2Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getFaultRate2()));
                        error3Af.setText(String.valueOf(selectedNozzle.getAfterCalib().getFaultRate3()));
                    }
                    break;
            }


        }
    };


    /**
     * Handles the yes/no dialog from a long press on a nozzle; yes removes selectedNozzle from the
     * face picked by selectedSide.
     */
    private DialogInterface.OnClickListener nozzleDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i){
                case DialogInterface.BUTTON_POSITIVE: {
                    // The nozzle is removed from the pump face's own list, which is what the
                    // report reads, not just from the displayed list.
                    PumpFace pumpFace;
                    if (selectedSide.equals("A")) {
                        pumpFace = selectedCalibration.getThePump().getPumpFaceA();

                    } else {
                        pumpFace = selectedCalibration.getThePump().getPumpFaceB();
                    }

                    List<Nozzle> nozzleList = pumpFace.getNozzles();
                    // selectedNozzle is not cleared here; the add button sets it to null before
                    // the editor opens for a new nozzle.
                    nozzleList.remove(selectedNozzle);

                    // Relabel the remaining nozzles in order
                    for (int j = 0; j < nozzleList.size(); j++) {
                        // Worked example: with three nozzles, deleting the second leaves two,
                        // labelled "1.Tabanca" and "2.Tabanca", so the ids stay in step with
                        // positions. The spinner's preselected index for the next add (the face
                        // size) then also matches.
                        nozzleList.get(j).setId(nozzleLabels[j]);
                    }
                    // The displayed list is rebuilt from the face list after the removal.
                    nozzles.clear();
                    nozzles.addAll(nozzleList);
                    nozzleAdapter.notifyDataSetChanged();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialogInterface.dismiss();
                    break;
            }
        }
    };

    /**
     * Handles the yes/no dialog for removing a calibration; yes drops selectedCalibration and
     * renumbers the rest.
     */
    private DialogInterface.OnClickListener calibrationDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i){
                case DialogInterface.BUTTON_POSITIVE: {
                    // Its nozzles go with it, since they are held inside the calibration's pump.
                    calibrations.remove(selectedCalibration);

                    for (int j = 0; j < calibrations.size(); j++) {
                        // Example: of three calibrations, removing number 2 renames the old third
                        // one to "Kalibrasyon : 2". New calibrations are named from the list size,
                        // so the numbers stay 1..n.
                        calibrations.get(j).setName("Kalibrasyon : " + (j + 1));
                    }
                    // A full refresh is needed because the removal and the renaming change several
                    // rows.
                    calibrationAdapter.notifyDataSetChanged();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    //No button clicked
                    dialogInterface.dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Tap opens the nozzle editor on an existing nozzle; long press asks whether to delete it.
     */
    private NozzleActionListener nozzleActionListener = new NozzleActionListener() {
        @Override
        public void onNozzleClick(Object object) {
            // From here on the editor's save updates this nozzle rather than adding one.
            selectedNozzle = (Nozzle) object;
            // The spinner shows the nozzle's id and is locked, since an existing nozzle's id is
            // not changed from the editor.
            nozzleSpinner.setSelection(indexOfNozzleLabel(selectedNozzle.getId()));
            nozzleSpinner.setEnabled(false);
            // Each page loads the nozzle's values when its tab is picked: all four load, the first shows.
            tabClickListener.onClick(tvAfterCalib);
            tabClickListener.onClick(tvAfterWork);
            tabClickListener.onClick(tvPreCalib);
            tabClickListener.onClick(tvPreWork);
            // The dialog title is set on each open, so it names the nozzle being edited.
            nozzleEditDialog.setTitle(selectedNozzle.getId() + " Tabanca Düzenleme");
            nozzleEditDialog.show();
        }

        @Override
        public void onNozzleLongClick(Object object) {
            // Shares selectedNozzle with the editor; the delete listener removes this nozzle on
            // yes.
            selectedNozzle = (Nozzle) object;

            new AlertDialog.Builder(getActivity())
                    .setMessage(selectedNozzle.getId() + " silmek istediğinize emin misiniz?")
                    .setPositiveButton("Evet", nozzleDeleteListener)
                    .setNegativeButton("Hayır", nozzleDeleteListener).show();
        }
    };


    /**
     * Shows or hides the progress overlay; while it shows, the list behind is dimmed to 30%
     * opacity.
     */
    private void setLoading(boolean show){
        if(show){
            spinKit.setVisibility(View.VISIBLE);
            proList.setAlpha(0.3f);
        }
        else{
            spinKit.setVisibility(View.GONE);
            proList.setAlpha(1);
        }
    }

  /**
   * Sends the report file at the builder's output path to the Android print service. It must run
   * after closeDocument so the file is complete.
   */
  private void printForm(){
        PrintManager printManager = (PrintManager) getContext()
                .getSystemService(Context.PRINT_SERVICE);


        try {

            // "Document" is the print job name; the attributes are the builder's defaults, so the
            // print dialog picks paper and layout.
            printManager.print("Document", new FilePrintAdapter(getContext(), pdfReportBuilder.getOutputPath()),
                    new PrintAttributes.Builder().build());



            } catch (Exception e) {
            // A failure to start printing is only logged; the task still returns its success
            // value.
            Log.e("EDMTDev", "" + e.getMessage());
        }

    }

    /**
     * Handles a result for request code 98: a toast on RESULT_OK, and the loading overlay is
     * hidden in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if(requestCode == 98) {
            if(resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), "Döküman Bastırılıyor..", Toast.LENGTH_SHORT).show();
            }
            setLoading(false);
        }

    }

    /**
     * Sets up the data and adapters, which live with the fragment rather than its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One report builder is reused for every print from this screen.
        pdfReportBuilder = new ServiceReportBuilder(getActivity());

        calibrations = new ArrayList<>();
        gson = new Gson();
        // The "callAndParams" argument holds a DetailResponse in JSON; only its call is kept. The
        // fragment needs arguments carrying this key.
        detailCall = gson.fromJson(getArguments().getString("callAndParams"), DetailResponse.class).getCall();
        nozzles = new ArrayList<>();
        appSession = new SessionManager(getContext());
        // The service category code decides once, at creation, whether this screen works with LPG
        // values.
        isP110 = detailCall.getServiceCategory().getCode().equals("P110");

        // The nozzle adapter shares the nozzles list, so changes to it show after
        // notifyDataSetChanged.
        nozzleAdapter = new NozzleAdapter(nozzles, nozzleActionListener);

        // Callbacks from a calibration row: open its nozzles, remove it, or print its report.
        calibrationAdapter = new CalibrationAdapter(calibrations, new CalibrationActionListener() {
            @Override
            public void onNozzlesClick(Object object) {
                // The nozzle list always opens on face A, whichever face was shown last.
                selectedCalibration = (ProductCalibration) object;

                selectedSide = "A";
                tabA.setSelected(true);
                tabB.setSelected(false);

                // The shown list is refilled with face A's nozzles of this calibration.
                nozzles.clear();
                nozzles.addAll(selectedCalibration.getThePump().getPumpFaceA().getNozzles());
                nozzleAdapter.notifyDataSetChanged();
                // The title joins the calibration name and the face letter, for example
                // "Kalibrasyon : 1 - A Yüzü".
                dialogTitle.setText(selectedCalibration.getName() + " - " + selectedSide + " Yüzü");
                nozzleListDialog.show();

            }

            @Override
            public void onRemoveClick(Object object) {
                // Shares selectedCalibration with calibrationDeleteListener, which removes it on
                // yes.
                selectedCalibration = (ProductCalibration) object;

                new AlertDialog.Builder(getActivity())
                        .setMessage(selectedCalibration.getName() + " silmek istediğinize emin misiniz?")
                        .setPositiveButton("Evet", calibrationDeleteListener)
                        .setNegativeButton("Hayır", calibrationDeleteListener).show();

            }

            @Override
            public void onPrintClick(Object object) {
                // selectedCalibration is set before the task starts because doInBackground reads
                // it.
                selectedCalibration=  (ProductCalibration) object;
                // A new task object is needed for each print, since an AsyncTask instance runs
                // only once.
                new PrintFormTask().execute();
            }
        });

    }

    /**
     * Inflates the screen and builds the calibration, nozzle list and nozzle editor dialogs once,
     * then wires their buttons to the shared fields.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {


        final View view = layoutInflater.inflate(R.layout.calibration_fragment, viewGroup, false);
        spinKit = view.findViewById(R.id.spin_kit);
        proList = view.findViewById(R.id.llProList);

        // Shared cancel handler for the calibration and nozzle list dialogs.
        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };


        // Main list of calibrations, one divider between rows.
        RecyclerView recyclerView = view.findViewById(R.id.rvProList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(calibrationAdapter);

        FloatingActionButton btnAddPump = view.findViewById(R.id.floatingAddPump);
        FloatingActionButton addPrint = view.findViewById(R.id.floatingPrint);

        // This builder is reused: validationDialog is created from it here, and the calibration
        // save shows new dialogs from it with the missing-field message.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Used by the nozzle editor to report a field that does not parse as a number.
        validationDialog =  builder.create();

        // Calibration detail dialog; its content view is inflated without a parent because the
        // dialog hosts it.
        AlertDialog.Builder calibrationDetailBuilder = new AlertDialog.Builder(getContext());
        View calibrationDetail = layoutInflater.inflate(R.layout.calibration_detail, null);

        brandField = calibrationDetail.findViewById(R.id.etBrand);
        modelField = calibrationDetail.findViewById(R.id.etModel);
        fuelTypeField = calibrationDetail.findViewById(R.id.etFuelType);
        dispenserField = calibrationDetail.findViewById(R.id.etDisp);
        measureSerialField = calibrationDetail.findViewById(R.id.etMeasureSerial);
        cpuModelField = calibrationDetail.findViewById(R.id.etCPUModel);
        cpuVersionField = calibrationDetail.findViewById(R.id.etCPUVers);
        brodiMeterField = calibrationDetail.findViewById(R.id.etBrodiMeter);

        // The detail fields are prefilled so a calibration can be saved without typing; the text
        // is not cleared after a save, so the next open shows the last values.
        brandField.setText("Uçan araba");
        modelField.setText("Qashqai");
        fuelTypeField.setText("Dizel");
        dispenserField.setText("AIOMSh0290");
        measureSerialField.setText("TT6687829JHHS");
        cpuModelField.setText("RYZER 99");
        cpuVersionField.setText("v9.6");
        brodiMeterField.setText("38291ASJDh");

        // Collects every empty field into one message before deciding; the calibration is added
        // only when all eight fields have text.
        Button btnSave = calibrationDetail.findViewById(R.id.btn_Save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each empty field appends its own line, so the user sees every missing field at
                // once.
                String errorMsg = "";
                ProductCalibration productCalibration = new ProductCalibration();
                // Numbering comes from the list size: with two calibrations saved the new one is
                // "Kalibrasyon : 3".
                productCalibration.setName("Kalibrasyon : " + (calibrations.size() + 1));


                if(!TextUtils.isEmpty(brandField.getText())){
                    productCalibration.setBrand(brandField.getText().toString());
                }else{
                    errorMsg += "Marka boş olamaz\n";
                }

                if(!TextUtils.isEmpty(modelField.getText())){
                    productCalibration.setModel(modelField.getText().toString());
                }else{
                    errorMsg += "Model boş olamaz\n";
                }

                if(!TextUtils.isEmpty(fuelTypeField.getText())){
                    productCalibration.setFuelType(fuelTypeField.getText().toString());
                }else{
                    errorMsg += "Yakıt Tipi boş olamaz\n";
                }

                if(!TextUtils.isEmpty(dispenserField.getText())){
                    productCalibration.setDispenserSerial(dispenserField.getText().toString());
                }else{
                    errorMsg += "Dispenser seri no boş olamaz\n";
                }


                if(!TextUtils.isEmpty(measureSerialField.getText())){
                    productCalibration.setMeasureSerial(measureSerialField.getText().toString());
                }else{
                    errorMsg += "Ölçü seri no boş olamaz\n";
                }

                if(!TextUtils.isEmpty(cpuModelField.getText())){
                    productCalibration.setCpuModel(cpuModelField.getText().toString());
                }else{
                    errorMsg += "CPU model boş olamaz\n";
                }

                if(!TextUtils.isEmpty(cpuVersionField.getText())){
                    productCalibration.setCpuVersion(cpuVersionField.getText().toString());
                }else{
                    errorMsg += "CPU versiyon boş olamaz\n";
                }

                if(!TextUtils.isEmpty(brodiMeterField.getText())){
                    productCalibration.setBrodimeterModel(brodiMeterField.getText().toString());
                }else{
                    errorMsg += "Brodimeter boş olamaz";
                }

                // On any missing field the detail dialog stays open with its text, and the message
                // is shown on top of it.
                if(!errorMsg.isEmpty()){
                    builder.setMessage(errorMsg);
                    builder.show();
                    return;
                }

                // The new calibration appears at the end of the list.
                calibrations.add(productCalibration);
                calibrationAdapter.notifyDataSetChanged();

                calibrationDialog.dismiss();

            }
        });

        calibrationDetailBuilder.setView(calibrationDetail);
        calibrationDialog = calibrationDetailBuilder.create();
        calibrationDialog.setOnCancelListener(onCancelListener);


        // The add button reuses the one calibration dialog, keeping whatever text its fields hold.
        btnAddPump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calibrationDialog.setTitle("Yeni Kalibrasyon");
                calibrationDialog.show();
            }
        });


        // Nozzle list dialog: face tabs A and B, the nozzle list, and an add button.
        AlertDialog.Builder nozzleDialogBuilder = new AlertDialog.Builder(getContext());
        View nozzleListView = layoutInflater.inflate(R.layout.nozzle_list_calib, null);
        dialogTitle = nozzleListView.findViewById(R.id.dia_title);
        FloatingActionButton nozzleFloatingAdd = nozzleListView.findViewById(R.id.floatingAddNozzle);
        recyclerView = nozzleListView.findViewById(R.id.rvNozzleList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(nozzleAdapter);

        tabA = nozzleListView.findViewById(R.id.tvA);
        tabB = nozzleListView.findViewById(R.id.tvB);

        // Tab A shows face A's nozzles and makes new saves and deletes apply to face A. Both tabs
        // need selectedCalibration, which onNozzlesClick sets before this dialog opens.
        tabA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSide = "A";
                tabA.setSelected(true);
                tabB.setSelected(false);

                nozzles.clear();
                nozzles.addAll(selectedCalibration.getThePump().getPumpFaceA().getNozzles());
                nozzleAdapter.notifyDataSetChanged();
            }
        });

        // Tab B: same as tab A for face B.
        tabB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSide = "B";
                tabA.setSelected(false);
                tabB.setSelected(true);

                nozzles.clear();
                nozzles.addAll(selectedCalibration.getThePump().getPumpFaceB().getNozzles());
                nozzleAdapter.notifyDataSetChanged();

            }
        });

        nozzleDialogBuilder.setView(nozzleListView);
        nozzleListDialog = nozzleDialogBuilder.create();
        nozzleListDialog.setOnCancelListener(onCancelListener);


        // Opens the nozzle editor for a new nozzle on the current face, unless the face already
        // has five.
        nozzleFloatingAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null tells the editor's save to add a nozzle rather than edit one.
                selectedNozzle = null;

                int nozzleSize = 0;
                PumpFace pumpFace;
                if(selectedSide.equals("A")){
                    pumpFace = selectedCalibration.getThePump().getPumpFaceA();
                }else{
                    pumpFace = selectedCalibration.getThePump().getPumpFaceB();
                }

                // Counted on the face's own list, which holds saved nozzles only.
                nozzleSize = pumpFace.getNozzles().size();


                // A face holds at most five nozzles, one per entry in nozzleLabels; at five the
                // button does nothing.
                if(nozzleSize >= 5){
                    return;
                }



                // Preselects the next label: a face with two nozzles gets index 2, "3.Tabanca".
                // The spinner stays enabled, so any of the five labels can be chosen.
                nozzleSpinner.setSelection(nozzleSize);
                nozzleSpinner.setEnabled(true);
                // The editor opens on the before-work page. Unlike a tab click, this does not
                // reload the fields, so they keep the last typed or loaded values.
                tvPreWork.setSelected(true);
                tvAfterWork.setSelected(false);
                tvPreCalib.setSelected(false);
                tvAfterCalib.setSelected(false);

                layoutWork.setVisibility(View.VISIBLE);
                layoutCalib.setVisibility(View.GONE);
                layoutAfWork.setVisibility(View.GONE);
                layoutCalibAf.setVisibility(View.GONE);
                nozzleEditDialog.show();
            }
        });

        // Nozzle editor dialog: a label spinner, four page headers with their cards, and one save
        // button for all four pages.
        AlertDialog.Builder nozzleDetailBuilder = new AlertDialog.Builder(getContext());
        View nozzleDetailView = layoutInflater.inflate(R.layout.nozzle_detail_calib, null);
        Button saveButton = nozzleDetailView.findViewById(R.id.btn_Save);
        nozzleSpinner = nozzleDetailView.findViewById(R.id.spinnerNozzleSelection);
        tvPreWork = nozzleDetailView.findViewById(R.id.tvPreWork);
        tvAfterWork = nozzleDetailView.findViewById(R.id.tvAfterWork);
        tvPreCalib = nozzleDetailView.findViewById(R.id.tvPreCalib);
        tvAfterCalib = nozzleDetailView.findViewById(R.id.tvAfterCalib);

        layoutCalib = nozzleDetailView.findViewById(R.id.layout_calib);
        layoutWork = nozzleDetailView.findViewById(R.id.layout_work);
        layoutCalibAf = nozzleDetailView.findViewById(R.id.layout_calib_af) ;
        layoutAfWork = nozzleDetailView.findViewById(R.id.layout_af_work);

        mechTotal = nozzleDetailView.findViewById(R.id.mechTotal);
        electTotal = nozzleDetailView.findViewById(R.id.electTotal);
        brodiSerial = nozzleDetailView.findViewById(R.id.brodiSerial);
        lpgDensity = nozzleDetailView.findViewById(R.id.lpg_density);
        lpgInstantDensity = nozzleDetailView.findViewById(R.id.lpg_instant_density);
        lpgHeat = nozzleDetailView.findViewById(R.id.lpg_heat);
        lpgAtcCoefficient = nozzleDetailView.findViewById(R.id.lpg_atc_coefficent);

        firstMeasure = nozzleDetailView.findViewById(R.id.first_measure);
        secondMeasure = nozzleDetailView.findViewById(R.id.second_measure);
        thirdMeasure = nozzleDetailView.findViewById(R.id.third_measure);
        masterMeter1 = nozzleDetailView.findViewById(R.id.mastermeter_1);
        masterMeter2 = nozzleDetailView.findViewById(R.id.mastermeter_2);
        masterMeter3 = nozzleDetailView.findViewById(R.id.mastermeter_3);
        dispenser1 = nozzleDetailView.findViewById(R.id.dispenser_1);
        dispenser2 = nozzleDetailView.findViewById(R.id.dispenser_2);
        dispenser3 = nozzleDetailView.findViewById(R.id.dispenser_3);
        error1 = nozzleDetailView.findViewById(R.id.error_1);
        error2 = nozzleDetailView.findViewById(R.id.error_2);
        error3 = nozzleDetailView.findViewById(R.id.error_3);

        mechTotalAf = nozzleDetailView.findViewById(R.id.mechTotal_af);
        electTotalAf = nozzleDetailView.findViewById(R.id.electTotal_af);
        brodiSerialAf = nozzleDetailView.findViewById(R.id.brodiSerial_af);
        lpgDensityAf = nozzleDetailView.findViewById(R.id.lpg_density_af);
        lpgInstantDensityAf = nozzleDetailView.findViewById(R.id.lpg_instant_density_af);
        lpgHeatAf = nozzleDetailView.findViewById(R.id.lpg_heat_af);
        lpgAtcCoefficientAf = nozzleDetailView.findViewById(R.id.lpg_atc_coefficent_af);

        firstMeasureAf = nozzleDetailView.findViewById(R.id.first_measure_af);
        secondMeasureAf = nozzleDetailView.findViewById(R.id.second_measure_af);
        thirdMeasureAf = nozzleDetailView.findViewById(R.id.third_measure_af);
        masterMeter1Af = nozzleDetailView.findViewById(R.id.mastermeter_1_af);
        masterMeter2Af = nozzleDetailView.findViewById(R.id.mastermeter_2_af);
        masterMeter3Af = nozzleDetailView.findViewById(R.id.mastermeter_3_af);
        dispenser1Af = nozzleDetailView.findViewById(R.id.dispenser_1_af);
        dispenser2Af = nozzleDetailView.findViewById(R.id.dispenser_2_af);
        dispenser3Af = nozzleDetailView.findViewById(R.id.dispenser_3_af);
        error1Af = nozzleDetailView.findViewById(R.id.error_1_af);
        error2Af = nozzleDetailView.findViewById(R.id.error_2_af);
        error3Af = nozzleDetailView.findViewById(R.id.error_3_af);

        TextView tvLpgDensity = nozzleDetailView.findViewById(R.id.tvLPGDens);
        TextView tvLPGInsDensity = nozzleDetailView.findViewById(R.id.tvLPGInsDens);
        TextView tvLPGHeat = nozzleDetailView.findViewById(R.id.tvLPGHeat);
        TextView tvLPGAtc = nozzleDetailView.findViewById(R.id.tvLPGAtc);

        TextView tvLpgDensity_af = nozzleDetailView.findViewById(R.id.tvLPGDens_af);
        TextView tvLPGInsDensity_af = nozzleDetailView.findViewById(R.id.tvLPGInsDens_af);
        TextView tvLPGHeat_af = nozzleDetailView.findViewById(R.id.tvLPGHeat_af);
        TextView tvLPGAtc_af = nozzleDetailView.findViewById(R.id.tvLPGAtc_af);


        // Spinner positions equal indexes in nozzleLabels, which is what indexOfNozzleLabel and
        // the add button's setSelection rely on.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, nozzleLabels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nozzleSpinner.setAdapter(spinnerAdapter);


        // All four headers share one listener, which switches on the view id.
        tvPreWork.setOnClickListener(tabClickListener);
        tvAfterWork.setOnClickListener(tabClickListener);
        tvPreCalib.setOnClickListener(tabClickListener);
        tvAfterCalib.setOnClickListener(tabClickListener);

        // Default field values
        mechTotal.setText("2");
        electTotal.setText("3");
        brodiSerial.setText("5");
        firstMeasure.setText("10");
        secondMeasure.setText("11");
        thirdMeasure.setText("10.6");
        masterMeter1.setText("5");
        masterMeter2.setText("6");
        masterMeter3.setText("2");
        dispenser1.setText("98");
        dispenser2.setText("100");
        dispenser3.setText("99");
        error1.setText("0.0005");
        error2.setText("0.0002");
        error3.setText("0.0004");

        // The after-stage fields start with the same values as the before-stage ones.
        mechTotalAf.setText("2");
        electTotalAf.setText("3");
        brodiSerialAf.setText("5");
        firstMeasureAf.setText("10");
        secondMeasureAf.setText("11");
        thirdMeasureAf.setText("10.6");
        masterMeter1Af.setText("5");
        masterMeter2Af.setText("6");
        masterMeter3Af.setText("2");
        dispenser1Af.setText("98");
        dispenser2Af.setText("100");
        dispenser3Af.setText("99");
        error1Af.setText("0.0005");
        error2Af.setText("0.0002");
        error3Af.setText("0.0004");

        // The LPG labels and inputs on both totals pages are made visible only for P110 calls.
        if(isP110){
            tvLpgDensity.setVisibility(View.VISIBLE);
            tvLPGInsDensity.setVisibility(View.VISIBLE);
            tvLPGHeat.setVisibility(View.VISIBLE);
            tvLPGAtc.setVisibility(View.VISIBLE);

            lpgDensity.setVisibility(View.VISIBLE);
            lpgInstantDensity.setVisibility(View.VISIBLE);
            lpgHeat.setVisibility(View.VISIBLE);
            lpgAtcCoefficient.setVisibility(View.VISIBLE);

            tvLpgDensity_af.setVisibility(View.VISIBLE);
            tvLPGInsDensity_af.setVisibility(View.VISIBLE);
            tvLPGHeat_af.setVisibility(View.VISIBLE);
            tvLPGAtc_af.setVisibility(View.VISIBLE);

            lpgDensityAf.setVisibility(View.VISIBLE);
            lpgInstantDensityAf.setVisibility(View.VISIBLE);
            lpgHeatAf.setVisibility(View.VISIBLE);
            lpgAtcCoefficientAf.setVisibility(View.VISIBLE);
        }

        // Saves all four pages at once, adding a new nozzle or updating selectedNozzle, then
        // refreshes the list and closes the editor.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown list is emptied first and refilled from the face after a successful
                // save; the catch below refills it if parsing fails.
                nozzles.clear();
                try {
                    // Null selectedNozzle: the new nozzle takes the spinner's label as its id and
                    // joins the face picked by selectedSide.
                    if(selectedNozzle == null){
                        // The spinner's text becomes the id, so a later tap looks up its position
                        // again with indexOfNozzleLabel.
                        String nozzleLabel = nozzleSpinner.getSelectedItem().toString();
                        Nozzle nozzle = new Nozzle("calib");

                        nozzle.setId(nozzleLabel);

                        // Every numeric field must hold text that Double.parseDouble accepts; empty or
                        // non-numeric text throws NumberFormatException, which the catch below answers.
                        // In this branch the nozzle is attached to the face only after all fields have
                        // parsed.
                        nozzle.getPreTotal().setMechanicTotal(Double.parseDouble(mechTotal.getText().toString()));
                        nozzle.getPreTotal().setElectronicTotal(Double.parseDouble(electTotal.getText().toString()));
                        nozzle.getPreTotal().setBrodimetriSerial(brodiSerial.getText().toString());

                        nozzle.getPreCalib().setMeasure1(Double.parseDouble(firstMeasure.getText().toString()));
                        nozzle.getPreCalib().setMeasure2(Double.parseDouble(secondMeasure.getText().toString()));
                        nozzle.getPreCalib().setMeasure3(Double.parseDouble(thirdMeasure.getText().toString()));
                        nozzle.getPreCalib().setMasterBeaker1(Double.parseDouble(masterMeter1.getText().toString()));
                        nozzle.getPreCalib().setMasterBeaker2(Double.parseDouble(masterMeter2.getText().toString()));
                        nozzle.getPreCalib().setMasterBeaker3(Double.parseDouble(masterMeter3.getText().toString()));
                        nozzle.getPreCalib().setDispenser1(Double.parseDouble(dispenser1.getText().toString()));
                        nozzle.getPreCalib().setDispenser2(Double.parseDouble(dispenser2.getText().toString()));
                        nozzle.getPreCalib().setDispenser3(Double.parseDouble(dispenser3.getText().toString()));
                        nozzle.getPreCalib().setFaultRate1(Double.parseDouble(error1.getText().toString()));
                        nozzle.getPreCalib().setFaultRate2(Double.parseDouble(error2.getText().toString()));
                        nozzle.getPreCalib().setFaultRate3(Double.parseDouble(error3.getText().toString()));

                        nozzle.getAfterTotal().setMechanicTotal(Double.parseDouble(mechTotalAf.getText().toString()));
                        nozzle.getAfterTotal().setElectronicTotal(Double.parseDouble(electTotalAf.getText().toString()));
                        nozzle.getAfterTotal().setBrodimetriSerial(brodiSerialAf.getText().toString());

                        nozzle.getAfterCalib().setMeasure1(Double.parseDouble(firstMeasureAf.getText().toString()));
                        nozzle.getAfterCalib().setMeasure2(Double.parseDouble(secondMeasureAf.getText().toString()));
                        nozzle.getAfterCalib().setMeasure3(Double.parseDouble(thirdMeasureAf.getText().toString()));
                        nozzle.getAfterCalib().setMasterBeaker1(Double.parseDouble(masterMeter1Af.getText().toString()));
                        nozzle.getAfterCalib().setMasterBeaker2(Double.parseDouble(masterMeter2Af.getText().toString()));
                        nozzle.getAfterCalib().setMasterBeaker3(Double.parseDouble(masterMeter3Af.getText().toString()));
                        nozzle.getAfterCalib().setDispenser1(Double.parseDouble(dispenser1Af.getText().toString()));
                        nozzle.getAfterCalib().setDispenser2(Double.parseDouble(dispenser2Af.getText().toString()));
                        nozzle.getAfterCalib().setDispenser3(Double.parseDouble(dispenser3Af.getText().toString()));
                        nozzle.getAfterCalib().setFaultRate1(Double.parseDouble(error1Af.getText().toString()));
                        nozzle.getAfterCalib().setFaultRate2(Double.parseDouble(error2Af.getText().toString()));
                        nozzle.getAfterCalib().setFaultRate3(Double.parseDouble(error3Af.getText().toString()));


                        // LPG values are parsed only for P110 calls; other calls leave them as
                        // Nozzle sets them.
                        if(isP110){
                            nozzle.getPreTotal().setLpgDensity(Double.parseDouble(lpgDensity.getText().toString()));
                            nozzle.getPreTotal().setLpgInstantDensity(Double.parseDouble(lpgInstantDensity.getText().toString()));
                            nozzle.getPreTotal().setLpgHeat(Double.parseDouble(lpgHeat.getText().toString()));
                            nozzle.getPreTotal().setAtcCoefficient(Double.parseDouble(lpgAtcCoefficient.getText().toString()));

                            nozzle.getAfterTotal().setLpgDensity(Double.parseDouble(lpgDensityAf.getText().toString()));
                            nozzle.getAfterTotal().setLpgInstantDensity(Double.parseDouble(lpgInstantDensityAf.getText().toString()));
                            nozzle.getAfterTotal().setLpgHeat(Double.parseDouble(lpgHeatAf.getText().toString()));
                            nozzle.getAfterTotal().setAtcCoefficient(Double.parseDouble(lpgAtcCoefficientAf.getText().toString()));
                        }


                        // Any side other than "A" stores on face B.
                        if(!selectedSide.equals("A")){
                            selectedCalibration.getThePump().getPumpFaceB().getNozzles().add(nozzle);
                            nozzles.addAll(selectedCalibration.getThePump().getPumpFaceB().getNozzles());

                        }else{
                            selectedCalibration.getThePump().getPumpFaceA().getNozzles().add(nozzle);
                            nozzles.addAll(selectedCalibration.getThePump().getPumpFaceA().getNozzles());
                        }

                    }else{

                        // Edit path: values are written into selectedNozzle one field at a time.
                        // If a later field fails to parse, the fields set before it keep their new
                        // values.
                        selectedNozzle.getPreTotal().setMechanicTotal(Double.parseDouble(mechTotal.getText().toString()));
                        selectedNozzle.getPreTotal().setElectronicTotal(Double.parseDouble(electTotal.getText().toString()));
                        selectedNozzle.getPreTotal().setBrodimetriSerial(brodiSerial.getText().toString());

                        selectedNozzle.getPreCalib().setMeasure1(Double.parseDouble(firstMeasure.getText().toString()));
                        selectedNozzle.getPreCalib().setMeasure2(Double.parseDouble(secondMeasure.getText().toString()));
                        selectedNozzle.getPreCalib().setMeasure3(Double.parseDouble(thirdMeasure.getText().toString()));
                        selectedNozzle.getPreCalib().setMasterBeaker1(Double.parseDouble(masterMeter1.getText().toString()));
                        selectedNozzle.getPreCalib().setMasterBeaker2(Double.parseDouble(masterMeter2.getText().toString()));
                        selectedNozzle.getPreCalib().setMasterBeaker3(Double.parseDouble(masterMeter3.getText().toString()));
                        selectedNozzle.getPreCalib().setDispenser1(Double.parseDouble(dispenser1.getText().toString()));
                        selectedNozzle.getPreCalib().setDispenser2(Double.parseDouble(dispenser2.getText().toString()));
                        selectedNozzle.getPreCalib().setDispenser3(Double.parseDouble(dispenser3.getText().toString()));
                        selectedNozzle.getPreCalib().setFaultRate1(Double.parseDouble(error1.getText().toString()));
                        selectedNozzle.getPreCalib().setFaultRate2(Double.parseDouble(error2.getText().toString()));
                        selectedNozzle.getPreCalib().setFaultRate3(Double.parseDouble(error3.getText().toString()));

                        selectedNozzle.getAfterTotal().setMechanicTotal(Double.parseDouble(mechTotalAf.getText().toString()));
                        selectedNozzle.getAfterTotal().setElectronicTotal(Double.parseDouble(electTotalAf.getText().toString()));
                        selectedNozzle.getAfterTotal().setBrodimetriSerial(brodiSerialAf.getText().toString());

                        selectedNozzle.getAfterCalib().setMeasure1(Double.parseDouble(firstMeasureAf.getText().toString()));
                        selectedNozzle.getAfterCalib().setMeasure2(Double.parseDouble(secondMeasureAf.getText().toString()));
                        selectedNozzle.getAfterCalib().setMeasure3(Double.parseDouble(thirdMeasureAf.getText().toString()));
                        selectedNozzle.getAfterCalib().setMasterBeaker1(Double.parseDouble(masterMeter1Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setMasterBeaker2(Double.parseDouble(masterMeter2Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setMasterBeaker3(Double.parseDouble(masterMeter3Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setDispenser1(Double.parseDouble(dispenser1Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setDispenser2(Double.parseDouble(dispenser2Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setDispenser3(Double.parseDouble(dispenser3Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setFaultRate1(Double.parseDouble(error1Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setFaultRate2(Double.parseDouble(error2Af.getText().toString()));
                        selectedNozzle.getAfterCalib().setFaultRate3(Double.parseDouble(error3Af.getText().toString()));

                        if(isP110){
                            selectedNozzle.getPreTotal().setLpgDensity(Double.parseDouble(lpgDensity.getText().toString()));
                            selectedNozzle.getPreTotal().setLpgInstantDensity(Double.parseDouble(lpgInstantDensity.getText().toString()));
                            selectedNozzle.getPreTotal().setLpgHeat(Double.parseDouble(lpgHeat.getText().toString()));
                            selectedNozzle.getPreTotal().setAtcCoefficient(Double.parseDouble(lpgAtcCoefficient.getText().toString()));

                            selectedNozzle.getAfterTotal().setLpgDensity(Double.parseDouble(lpgDensityAf.getText().toString()));
                            selectedNozzle.getAfterTotal().setLpgInstantDensity(Double.parseDouble(lpgInstantDensityAf.getText().toString()));
                            selectedNozzle.getAfterTotal().setLpgHeat(Double.parseDouble(lpgHeatAf.getText().toString()));
                            selectedNozzle.getAfterTotal().setAtcCoefficient(Double.parseDouble(lpgAtcCoefficientAf.getText().toString()));
                        }

                        // The edited nozzle is already in its face list, so only the shown list is
                        // refilled.
                        if(!selectedSide.equals("A")){
                            nozzles.addAll(selectedCalibration.getThePump().getPumpFaceB().getNozzles());
                        }else{
                            nozzles.addAll(selectedCalibration.getThePump().getPumpFaceA().getNozzles());
                        }

                    }
                } catch (NumberFormatException e) {
                    // A field without a number: the face's nozzles are shown again and the editor
                    // stays open with the message.
                    (selectedSide.equals("A") ? tabA : tabB).callOnClick();
                    validationDialog.setMessage("Lütfen geçerli bir sayı giriniz!");
                    validationDialog.show();
                    return;
                }
                // Reached only when every field parsed; the editor closes and the list shows the
                // refreshed face.
                nozzleAdapter.notifyDataSetChanged();
                nozzleEditDialog.dismiss();
            }
        });

        // Cancelling the editor discards the field text without touching any nozzle.
        nozzleDetailBuilder.setView(nozzleDetailView);
        nozzleEditDialog = nozzleDetailBuilder.create();
        nozzleEditDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        return view;
    }

    /**
     * Writes the report for selectedCalibration off the main thread and then prints it.
     * onPreExecute shows the overlay and onPostExecute hides it.
     */
    class PrintFormTask extends AsyncTask<String, String,String> {

        @Override
        protected String doInBackground(String... strings) {

            // The report starts from the call and the session user's name; the other arguments are
            // passed as written.
            pdfReportBuilder.createServiceReport(detailCall, appSession.getUser().getPersonName(), "0 KM", "iletkenlik_", false);
            pdfReportBuilder.addBannerTitle("KALİBRASYON VE ÖLÇEK FORMU");
            // Device section from the eight detail fields checked when the calibration was saved.
            pdfReportBuilder.addDeviceInfo(selectedCalibration.getBrand(), selectedCalibration.getModel(),  selectedCalibration.getDispenserSerial(), selectedCalibration.getFuelType(),selectedCalibration.getMeasureSerial(), selectedCalibration.getCpuModel(), selectedCalibration.getCpuVersion(), //cihaz bilgileri
                    selectedCalibration.getBrodimeterModel());
            pdfReportBuilder.addSectionTitle("İŞE BAŞLAMADAN ÖNCE YAPILAN KONTROLLER");
            // The true/false argument picks before (true) or after (false) readings; isP110 adds
            // the LPG values to the totals.
            pdfReportBuilder.addPumpTotals(selectedCalibration.getThePump(), true, isP110);

            pdfReportBuilder.addSectionTitle("KALİBRASYON ÖNCESİ ÖLÇÜM SONUÇLARI");
            // Tables for the before- and after-calibration measurements follow, in that order,
            // between the two totals sections.
            pdfReportBuilder.addPumpTable(selectedCalibration.getThePump(), true);
            pdfReportBuilder.addSectionTitle("KALİBRASYON SONRASI ÖLÇÜM SONUÇLARI");
            pdfReportBuilder.addPumpTable(selectedCalibration.getThePump(), false);

            pdfReportBuilder.addSectionTitle("İŞE BİTİM SONRASI YAPILAN KONTROLLER");
            pdfReportBuilder.addPumpTotals(selectedCalibration.getThePump(), false, isP110);

            // The document is closed before printForm, so the print service gets a finished file.
            pdfReportBuilder.addSignatureBlock(appSession.getUser().getPersonName(), "Yetkili Abi","0000 000 00 00");
            pdfReportBuilder.closeDocument();

            // printForm prints the file the report was written to.
            printForm();

            // "1" is the only value returned, and onPostExecute hides the overlay for it.
            return "1";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the overlay appears at once.
            setLoading(true);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The report is printed: the overlay goes. onActivityResult for request 98 also hides it.
            if (s.equals("1")) {
                // Hides the overlay on the main thread once the report has been printed.
                setLoading(false);
            }
        }
    }
}
