/*
 * A fragment where the user builds a list of up to 25 pumps, each with an A and a B face holding
 * up to five nozzles, and records four resistance readings and their units per nozzle. Pump rows
 * report long presses and face clicks through pumpActionListener, which opens a delete
 * confirmation or the nozzle list dialog for that face. Nozzle rows report clicks and long presses
 * through nozzleActionListener, which opens the detail dialog for editing or a delete
 * confirmation. The three dialogs and their views are built in onCreateView, so the listeners
 * depend on it having run. The print button turns the whole pump list into a report file and sends
 * it to the system print service.
 */
package app.callclose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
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

import app.listeners.NozzleActionListener;
import app.listeners.PumpActionListener;
import app.print.FilePrintAdapter;
import app.session.SessionManager;
import app.ui.NozzleAdapter;
import app.ui.PumpAdapter;
import app.ui.ServiceReportBuilder;
import valvotec.b2d.R;
import valvotec.model.Call;
import valvotec.model.DetailResponse;
import valvotec.model.Nozzle;
import valvotec.model.Pump;

/**
 * Holds all pumps in memory only: nothing shown here saves them, and state moves between dialogs
 * through the selected and to-delete fields below.
 */
public class PumpListFragment extends Fragment {
    private RecyclerView nozzleList;
    private LinearLayout pumpListLayout;
    /**
     * Created empty in onCreate and shared with pumpAdapter, so edits made here show in the list
     * after notifyDataSetChanged.
     */
    private List<Pump> pumps;
    private PumpAdapter pumpAdapter;
    private NozzleAdapter nozzleAdapter;
    /**
     * Set by onFaceClick and read by the add, save and delete paths for nozzles, which all work on
     * this pump's face named by side.
     */
    private Pump selectedPump;
    private Nozzle selectedNozzle;
    private AlertDialog addPumpDialog;
    private AlertDialog nozzleListDialog;
    private AlertDialog nozzleDetailDialog;
    private TextView dialogTitle;

    /**
     * Either "A" or another value; every branch tests equals("A") and otherwise uses face B.
     */
    private String side;
    private Spinner pumpNumberSpinner;
    /**
     * Held between the long press that opens the confirmation and the positive answer that removes
     * it.
     */
    private Pump pumpToDelete;
    private Nozzle nozzleToDelete;
    private Call call;
    private Gson gson;
    /**
     * Both the add-pump spinner's choices and the names used when renumbering; its 25 entries
     * match the limit checked before the add dialog opens.
     */
    private String[] Pnames = {"Pompa 1" , "Pompa 2" , "Pompa 3" , "Pompa 4" , "Pompa 5" , "Pompa 6" , "Pompa 7" , "Pompa 8" , "Pompa 9" , "Pompa 10" ,
            "Pompa 11" , "Pompa 12" , "Pompa 13" , "Pompa 14" , "Pompa 15" , "Pompa 16" , "Pompa 17" , "Pompa 18" , "Pompa 19" , "Pompa 20" ,
            "Pompa 21" , "Pompa 22" , "Pompa 23" , "Pompa 24" , "Pompa 25"};
    private String[] Units = {"Ohm (Ω)","KOhm (kΩ)" , "MOhm (MΩ)"};
    /**
     * Five names, matching the five-nozzle limit per face, so index j always has a name when
     * renumbering or preselecting.
     */
    private String[] nozzleNames = {"1.Tabanca" , "2.Tabanca" , "3.Tabanca" , "4.Tabanca" , "5.Tabanca"};
    private Spinner nozzleSpinner;

    private Spinner untilUnitSpinner;
    private Spinner betweenUnitSpinner;
    private Spinner mafsalUnitSpinner;
    private Spinner kisaUnitSpinner;

    private CardView spinKitCard;
    private EditText untilField;
    private EditText betweenField;
    private EditText mafsalField;
    private EditText kisaField;
    private SessionManager session;
    private ServiceReportBuilder reportBuilder;

    /**
     * Request code matched in onActivityResult; results with any other code are ignored there.
     */
    private static final int EDIT_FORM_REQUEST = 98;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request the loading state is cleared whatever the result code; only RESULT_OK
        // also shows the printing toast.
        if (requestCode == EDIT_FORM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), "Döküman Bastırılıyor..", Toast.LENGTH_SHORT).show();
            }

            setLoadingState(false);

        }

    }

    /**
     * Answers the pump delete confirmation; the positive button removes pumpToDelete and renames
     * the rest by position.
     */
    private DialogInterface.OnClickListener pumpDeleteListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // Removal uses the Pump's equals, so it relies on pumpToDelete being the
                    // object from the list the long press came from.
                    pumps.remove(pumpToDelete);
                    // renumber the remaining pumps in order
                    for (int j=0;j<pumps.size();j++)
                    {
                        // Names follow list position: deleting "Pompa 2" from pumps named 1, 2, 3
                        // leaves "Pompa 1" and "Pompa 2", so numbers stay without gaps.
                        pumps.get(j).setPumpNumber(Pnames[j]);
                    }
                    pumpAdapter.notifyDataSetChanged();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialogInterface.dismiss();
                    break;
            }
        }
    };

    /**
     * Acts on the pump and side picked by the last onFaceClick. Anything other than "A" is treated
     * as side B.
     */
    private DialogInterface.OnClickListener nozzleDeleteListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    List<Nozzle> faceNozzles;
                    // side is not null here only after some face was clicked, which is the only
                    // way to reach a nozzle long press.
                    if(side.equals("A"))
                        faceNozzles = selectedPump.getPumpFaceA().getNozzles();
                    else
                        faceNozzles=selectedPump.getPumpFaceB().getNozzles();
                    faceNozzles.remove(nozzleToDelete);
                    // renumber the remaining nozzles in order
                    for(int j=0;j<faceNozzles.size();j++)
                    {
                        // Same renumbering as for pumps: removing "2.Tabanca" of three makes the
                        // old third nozzle "2.Tabanca".
                        faceNozzles.get(j).setId(nozzleNames[j]);
                    }
                    nozzleAdapter.notifyDataSetChanged();

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialogInterface.dismiss();
                    break;
            }
        }
    };

    private PumpActionListener pumpActionListener=new PumpActionListener() {
        @Override
        public void onPumpLongPress(Object object) {
            // Stores the pump before showing the dialog, because pumpDeleteListener reads it when
            // a button is pressed.
            pumpToDelete=(Pump)object;
            AlertDialog.Builder builder=new AlertDialog.Builder(requireContext());
            builder.setMessage(pumpToDelete.getPumpNumber() + " silmek istediğinize emin misiniz?").setPositiveButton("Evet", pumpDeleteListener).setNegativeButton("Hayır", pumpDeleteListener).show();

        }

        @Override
        public void onFaceClick(String side1,Object object) {
            // Stored for the nozzle dialogs that open from this list, which read selectedPump and
            // side after this handler returns.
            selectedPump=(Pump)object;
            side=side1;

            // A new adapter is built on each face click over that face's own nozzle list, so
            // changes made through it land in the pump.
            if(side.equals("A"))
                nozzleAdapter=new NozzleAdapter(selectedPump.getPumpFaceA().getNozzles(),nozzleActionListener);
            else
                nozzleAdapter=new NozzleAdapter(selectedPump.getPumpFaceB().getNozzles(),nozzleActionListener);

            // nozzleList and dialogTitle come from onCreateView; a face click before it would find
            // them null.
            nozzleList.setAdapter(nozzleAdapter);
            dialogTitle.setText(selectedPump.getPumpNumber() + " - " + side + " Yüzü");
            nozzleListDialog.show();
        }
    };

    private NozzleActionListener nozzleActionListener=new NozzleActionListener() {
        @Override
        public void onNozzleClick(Object object) {
            selectedNozzle=(Nozzle) object;
            // Loads the stored readings into the shared detail fields so that saving edits this
            // nozzle in place.
            untilField.setText(String.valueOf(selectedNozzle.getUntilRes()));
            betweenField.setText(String.valueOf(selectedNozzle.getBetweenRes()));
            mafsalField.setText(String.valueOf(selectedNozzle.getBrekewayMafsal()));
            kisaField.setText(String.valueOf(selectedNozzle.getBrekewayKisa()));
            // indexOfUnit maps a stored unit such as "KOhm" back to its spinner position 1; an
            // unmatched unit gives -1.
            untilUnitSpinner.setSelection(indexOfUnit(selectedNozzle.getUnitUntil()));
            betweenUnitSpinner.setSelection(indexOfUnit(selectedNozzle.getUnitBetween()));
            mafsalUnitSpinner.setSelection(indexOfUnit(selectedNozzle.getUnitMafsal()));
            kisaUnitSpinner.setSelection(indexOfUnit(selectedNozzle.getUnitKisa()));


            // The name spinner shows the nozzle's name and is locked, since an edit changes
            // readings and units only and never the name.
            nozzleSpinner.setSelection(indexOfNozzleName(selectedNozzle.getId()));
            nozzleSpinner.setEnabled(false);

            nozzleDetailDialog.setTitle(selectedNozzle.getId() + " Tabanca Düzenleme");
            nozzleDetailDialog.show();

        }

        @Override
        public void onNozzleLongClick(Object object) {
            // Held for nozzleDeleteListener, which acts on it after the user confirms.
            nozzleToDelete=(Nozzle)object;
            AlertDialog.Builder builder=new AlertDialog.Builder(requireContext());
            builder.setMessage(nozzleToDelete.getId() + " silmek istediğinize emin misiniz?").setPositiveButton("Evet", nozzleDeleteListener).setNegativeButton("Hayır", nozzleDeleteListener).show();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one list instance that the adapter, the add and delete paths and the printer all
        // share.
        pumps=new ArrayList<>();
        pumpAdapter=new PumpAdapter(pumps,pumpActionListener);
        reportBuilder=new ServiceReportBuilder(requireContext());
        gson=new Gson();
        // Requires a "callAndParams" argument with JSON for a DetailResponse; only its Call is
        // kept, and it goes into the printed report.
        call=gson.fromJson(getArguments().getString("callAndParams"),DetailResponse.class).getCall();
        // Supplies the user's name for the report header and signature block when printing.
        session=new SessionManager(getActivity());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Builds the list screen and then the three dialogs; each dialog is created once here and
        // reused by show and hide.
        View rootView=inflater.inflate(R.layout.pump_list,container,false);
        spinKitCard=rootView.findViewById(R.id.spin_kit);
        pumpListLayout=rootView.findViewById(R.id.llpumplist);
        RecyclerView pumpList=rootView.findViewById(R.id.rvPumpList);
        pumpList.setLayoutManager(new LinearLayoutManager(getActivity()));
        pumpList.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        pumpList.setAdapter(pumpAdapter);

        FloatingActionButton floatingAddPump=rootView.findViewById(R.id.floatingAddPump);

        FloatingActionButton floatingPrint = rootView.findViewById(R.id.floatingPrint);


        // Add-pump dialog: a spinner of pump names and a save button that appends a pump unless
        // one with that name exists.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        View pumpDetail=inflater.inflate(R.layout.pump_detail,null);
        Button btnSave=pumpDetail.findViewById(R.id.btn_Save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name comes straight from the spinner, so every pump name is one of Pnames.
                String title=pumpNumberSpinner.getSelectedItem().toString();
                // A duplicate name keeps the dialog open and shows a toast instead of adding.
                if (!hasPump(title))
                {

                    Pump pump=new Pump(title);

                    pump.setPumpNumber(title);

                    pumps.add(pump);
                    pumpAdapter.notifyDataSetChanged();
                    // hide keeps the dialog so the next add click can show it again with a new
                    // preselection.
                    addPumpDialog.hide();
                }
                else
                {
                    Toast.makeText(requireContext(), "Bu Pompa Mevcuttur", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setView(pumpDetail);
        addPumpDialog=builder.create();
        addPumpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });

        floatingAddPump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 25 pumps every name in Pnames is used, so the button does nothing.
                if(pumps.size()<25)
                {
                    // Preselects the next free name by count: with 3 pumps, position 3 is "Pompa
                    // 4", which hasPump accepts unless that name is taken.
                    pumpNumberSpinner.setSelection(pumps.size());
                    addPumpDialog.show();
                }


            }
        });

        floatingPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The meter report: one section per pump face listing its nozzles, then printed.
                reportBuilder.createMeterReport(call, session.getUser().getPersonName(), "0 KM", false);
                reportBuilder.addBannerTitle("İLETKENLİK ÖLÇÜM FORMU");
                // Every pump gets two sections, A then B, even when a face has no nozzles, in
                // which case its text is empty.
                for (Pump pump : pumps) {
                    for (String face : new String[]{"A", "B"}) {
                        String lines = "";
                        for (Nozzle nozzle : (face.equals("A") ? pump.getPumpFaceA() : pump.getPumpFaceB()).getNozzles()) {
                            // One text line per nozzle in list order: its name, then the two
                            // display strings from the nozzle joined by " ; ".
                            lines += nozzle.getId() + " " + nozzle.getDisplayUntilBetween() + " ; " + nozzle.getDisplayMafsalKisa() + "\n";
                        }
                        reportBuilder.addLabeledSection(pump.getPumpNumber() + " - " + face + " Yüzü", lines);
                    }
                }
                reportBuilder.addSignatureBlock(session.getUser().getPersonName(), "", "");
                // The document is closed before its output path is handed to the print adapter,
                // which reads the file.
                reportBuilder.closeDocument();
                PrintManager printManager = (PrintManager) requireContext().getSystemService(Context.PRINT_SERVICE);
                // Printing runs through the system print service with default attributes; the
                // adapter reads the file written by reportBuilder.
                printManager.print("Document", new FilePrintAdapter(getActivity(), reportBuilder.getOutputPath()), new PrintAttributes.Builder().build());
            }
        });

        // The spinner lives in the add-pump dialog's view, found here after the click listeners
        // that use it are set, which is fine since they run later.
        pumpNumberSpinner = (Spinner)  pumpDetail.findViewById(R.id.spinnerPumpNumber);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,Pnames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        pumpNumberSpinner.setAdapter(adapter);

        // Nozzle list dialog: a title set per face, the nozzle list, and a button to add a nozzle
        // to the current face.
        AlertDialog.Builder builder1=new AlertDialog.Builder(getActivity());
        View nozzleList_v=inflater.inflate(R.layout.nozzle_list,null);
        dialogTitle=nozzleList_v.findViewById(R.id.dia_title);
        FloatingActionButton floatingAddNozzle=nozzleList_v.findViewById(R.id.floatingAddNozzle);
        nozzleList=nozzleList_v.findViewById(R.id.rvNozzleList);
        nozzleList.setLayoutManager(new LinearLayoutManager(getActivity()));
        nozzleList.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));




        builder1.setView(nozzleList_v);
        nozzleListDialog=builder1.create();
        nozzleListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        floatingAddNozzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null selectedNozzle is what tells the save button to create a new nozzle
                // instead of editing one.
                selectedNozzle=null;
                List<Nozzle> nozzles;
                if(side.equals("A"))
                    nozzles=selectedPump.getPumpFaceA().getNozzles();
                else
                    nozzles=selectedPump.getPumpFaceB().getNozzles();

                // At five nozzles the button does nothing, matching the five names in nozzleNames.
                if(nozzles.size()<5)
                {
                    // Preselects the next name by count, as for pumps, and unlocks the spinner so
                    // the user may choose another free name.
                    nozzleSpinner.setSelection(nozzles.size());
                    nozzleSpinner.setEnabled(true);
                    untilField.setText("");
                    betweenField.setText("");
                    mafsalField.setText("");
                    kisaField.setText("");

                    nozzleDetailDialog.setTitle("Yeni Tabanca");
                    nozzleDetailDialog.show();
                }

            }
        });

        // Nozzle detail dialog, shared by adding and editing; the fields and spinners found below
        // are the ones both nozzle listeners fill.
        AlertDialog.Builder builder2=new AlertDialog.Builder(getActivity());
        View nozzleDetail=inflater.inflate(R.layout.nozzle_detail,null);

        Button btnNozzleSave=nozzleDetail.findViewById(R.id.btn_Save);
        untilField=nozzleDetail.findViewById(R.id.untilRes);
        betweenField=nozzleDetail.findViewById(R.id.betweenRes);
        mafsalField=nozzleDetail.findViewById(R.id.brekewayMafsal);
        kisaField=nozzleDetail.findViewById(R.id.brekewayKisa);
        nozzleSpinner=(Spinner) nozzleDetail.findViewById(R.id.spinnerNozzleSelection);

        untilUnitSpinner=(Spinner) nozzleDetail.findViewById(R.id.spinnerUnitUntil);
        betweenUnitSpinner=(Spinner) nozzleDetail.findViewById(R.id.spinnerUnitBetween);
        mafsalUnitSpinner=(Spinner) nozzleDetail.findViewById(R.id.spinnerUnitMafsal);
        kisaUnitSpinner=(Spinner) nozzleDetail.findViewById(R.id.spinnerUnitKisa);
        // One adapter over Units serves all four unit spinners.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,Units);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,nozzleNames);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nozzleSpinner.setAdapter(adapter3);
        untilUnitSpinner.setAdapter(adapter2);
        betweenUnitSpinner.setAdapter(adapter2);
        mafsalUnitSpinner.setAdapter(adapter2);
        kisaUnitSpinner.setAdapter(adapter2);


        builder2.setView(nozzleDetail);
        nozzleDetailDialog=builder2.create();
        nozzleDetailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        btnNozzleSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Null means the dialog came from the add button; otherwise it came from a
                    // nozzle click and selectedNozzle is edited in place.
                    if(selectedNozzle==null)
                    {
                        List<Nozzle> nozzles;
                        if(side.equals("A"))
                            nozzles=selectedPump.getPumpFaceA().getNozzles();
                        else
                            nozzles=selectedPump.getPumpFaceB().getNozzles();

                        String title=nozzleSpinner.getSelectedItem().toString();
                        // A name already on this face keeps the dialog open with a toast; the
                        // duplicate check covers only the selected face.
                        if (!hasNozzle(title,nozzles))
                        {

                            Nozzle nozzle=new Nozzle();
                            nozzle.setId(title);

                            // Each empty field is saved as 0; a non-empty one must parse as a
                            // double, else the catch below runs.
                            if(!TextUtils.isEmpty(untilField.getText()))
                                nozzle.setUntilRes(Double.parseDouble(untilField.getText().toString()));
                            else
                                nozzle.setUntilRes(0);

                            if(!TextUtils.isEmpty(betweenField.getText()))
                                nozzle.setBetweenRes(Double.parseDouble(betweenField.getText().toString()));
                            else
                                nozzle.setBetweenRes(0);

                            if(!TextUtils.isEmpty(mafsalField.getText()))
                                nozzle.setBrekewayMafsal(Double.parseDouble(mafsalField.getText().toString()));
                            else
                                nozzle.setBrekewayMafsal(0);

                            if(!TextUtils.isEmpty(kisaField.getText()))
                                nozzle.setBrekewayKisa(Double.parseDouble(kisaField.getText().toString()));
                            else
                                nozzle.setBrekewayKisa(0);

                            // keep only the unit symbol before the first space
                            nozzle.setUnitUntil(untilUnitSpinner.getSelectedItem().toString().split(" ")[0]);
                            nozzle.setUnitBetween(betweenUnitSpinner.getSelectedItem().toString().split(" ")[0]);
                            nozzle.setUnitMafsal(mafsalUnitSpinner.getSelectedItem().toString().split(" ")[0]);
                            nozzle.setUnitKisa(kisaUnitSpinner.getSelectedItem().toString().split(" ")[0]);


                            // The nozzle joins its face only after all fields parsed, so a bad
                            // number never leaves a half-filled nozzle on the list.
                            if(side.equals("A"))
                                selectedPump.getPumpFaceA().getNozzles().add(nozzle);
                            else
                                selectedPump.getPumpFaceB().getNozzles().add(nozzle);
                        }
                        else
                        {
                            // Returns early so the dialog stays open and the list is not
                            // refreshed.
                            Toast.makeText(requireContext(), "Bu Tabanca Mevcuttur", Toast.LENGTH_LONG).show();
                            return;
                        }


                    }
                    else
                    {
                        // Fields are written one at a time, so a parse error in a later field
                        // comes after earlier ones are already stored.
                        if(!TextUtils.isEmpty(untilField.getText()))
                            selectedNozzle.setUntilRes(Double.parseDouble(untilField.getText().toString()));
                        else
                            selectedNozzle.setUntilRes(0);

                        if(!TextUtils.isEmpty(betweenField.getText()))
                            selectedNozzle.setBetweenRes(Double.parseDouble(betweenField.getText().toString()));
                        else
                            selectedNozzle.setBetweenRes(0);

                        if(!TextUtils.isEmpty(mafsalField.getText()))
                            selectedNozzle.setBrekewayMafsal(Double.parseDouble(mafsalField.getText().toString()));
                        else
                            selectedNozzle.setBrekewayMafsal(0);

                        if(!TextUtils.isEmpty(kisaField.getText()))
                            selectedNozzle.setBrekewayKisa(Double.parseDouble(kisaField.getText().toString()));
                        else
                            selectedNozzle.setBrekewayKisa(0);

                        selectedNozzle.setUnitUntil(untilUnitSpinner.getSelectedItem().toString().split(" ")[0]);
                        selectedNozzle.setUnitBetween(betweenUnitSpinner.getSelectedItem().toString().split(" ")[0]);
                        selectedNozzle.setUnitMafsal(mafsalUnitSpinner.getSelectedItem().toString().split(" ")[0]);
                        selectedNozzle.setUnitKisa(kisaUnitSpinner.getSelectedItem().toString().split(" ")[0]);
                    }
                } catch (NumberFormatException e) {
                    // A field that is not a number, such as "." alone: the dialog stays open for
                    // it. An edited nozzle keeps the fields read before it.
                    Toast.makeText(requireContext(), "Lütfen geçerli bir sayı giriniz!", Toast.LENGTH_LONG).show();
                    return;
                }


                // Reached only after a successful add or edit; the adapter shares the face's list,
                // so the new or changed nozzle appears.
                nozzleAdapter.notifyDataSetChanged();
                nozzleDetailDialog.dismiss();


            }
        });

        return rootView;
    }

    /**
     * Linear search by exact name match; an empty list gives false.
     */
    private boolean hasPump(String title)
    {
        for (Pump pump:pumps
        ) {
            if(pump.getPumpNumber().equals(title))
                return true;
        }
        return false;
    }
    /**
     * Same exact-name search as hasPump, over one face's nozzles.
     */
    private boolean hasNozzle(String title,List<Nozzle> nozzles)
    {
        for (Nozzle neozle:nozzles
        ) {
            if(neozle.getId().equals(title))
                return true;
        }
        return false;
    }
    /**
     * Returns the position in nozzleNames of an exact match, or -1 when the name is not one of the
     * five.
     */
    private int indexOfNozzleName(String name)
    {
        for(int i=0;i<nozzleNames.length;i++)
        {
            if(nozzleNames[i].equals(name))
                return i;
        }
        return -1;
    }
    /**
     * Position in Units of a stored unit, which is its label's word before the first space.
     */
    private int indexOfUnit(String unit)
    {
        // Compares the first word of each label: for "MOhm" the labels give "Ohm", "KOhm", "MOhm",
        // so the result is 2.
        for(int i=0;i<Units.length;i++)
        {
            if(Units[i].split(" ")[0].equals(unit))
                return i;
        }
        // -1 when the stored unit matches no label, for example when it is empty.
        return -1;
    }
    /**
     * Shows or hides the loading card and dims the pump list while it shows.
     */
    private void setLoadingState(boolean loading){
        if(loading) {
            spinKitCard.setVisibility(View.VISIBLE);
            // Fades the list to 30 percent opacity behind the loading card; false restores it to
            // full opacity.
            pumpListLayout.setAlpha((float) 0.3);
        }
        else {
            spinKitCard.setVisibility(View.GONE);
            pumpListLayout.setAlpha((float) 1.0);
        }
    }



}
