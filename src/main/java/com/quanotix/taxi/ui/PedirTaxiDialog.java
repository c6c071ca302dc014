/*
 * Shows the pedir_taxi layout as a dialog and passes the rider's choices to MainFragment through
 * its static fields, not through a return value. setarValores seeds the payment and
 * time-of-service codes with 1, and the time radio group then overwrites the time code with 1 or 2
 * as the rider picks. The positive button notifies the dialog listener, stores the notes and a
 * luggage code, shows which time mode is set, reports RESULT_OK to a target fragment if there is
 * one, and dismisses. The negative button sets both codes to -1 and reports RESULT_CANCELED
 * instead.
 */
package com.quanotix.taxi.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quanotix.taxidenicar.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class PedirTaxiDialog extends SimpleDialogFragment implements View.OnClickListener {

	private View tab;
    private View count;
	
	public PedirTaxiDialog() {
	}

	private EditText edtObservacao;
	private static String descTela;
	private RadioGroup rdHoraAtendimeneto;
	private RadioGroup rdFormaPagto;
	private RadioGroup rdTipoServico;
	private CheckBox chkMalaGrande;

	public static void show(FragmentActivity activity) {
		PedirTaxiDialog newDialog = new PedirTaxiDialog();
		newDialog.show(activity.getSupportFragmentManager(), "Salvar Favoritos");
	}
	
	/**
	 * Call before show so that a new request starts from code 1 for payment and time, even when an
	 * earlier cancel left them at -1.
	 */
	public static void setarValores(String descricaoTela){
		descTela = descricaoTela;
		MainFragment.formaPagtoSelecionada = 1;		
		MainFragment.tipoHoraAtendimento = 1;
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.pedir_taxi, null);
		setupViewComponents(view);
		builder.setTitle(R.string.pedir_taxi, R.drawable.ic_left4);
	    builder.setView(view);
	    builder.setPositiveButton(R.string.reserve, new View.OnClickListener() {                      	    	
	        @Override
	        public void onClick(View v) {
	            // The listener is called with request code 0 before any value is stored, so it
	            // still sees the MainFragment fields from before this click.
	            ISimpleDialogListener listener = getDialogListener();
	            
	            if(listener != null){
	            	listener.onPositiveButtonClicked(0);
	            }
	            
	            // The notes typed go with the request.
	            MainFragment.observacoes = edtObservacao.getText().toString();
	            // Luggage is coded as 1 when the box is checked and 3 when it is not. The layout has no
	            // such box, so chkMalaGrande stays null and counts as unchecked.
	            if(chkMalaGrande != null && chkMalaGrande.isChecked()){
	            	MainFragment.malaGrande = 1;
	            }
	            else{
	            	MainFragment.malaGrande = 3;
	            }
	            // 1 = imediato, 2 = agendado
	            if(MainFragment.tipoHoraAtendimento == 1){
	            	Toast.makeText(PedirTaxiDialog.this.getActivity(), "imediato", Toast.LENGTH_LONG).show();
	            }
	            else{
	            	Toast.makeText(PedirTaxiDialog.this.getActivity(), "agendado", Toast.LENGTH_LONG).show();
	            }
	            // Only a target fragment set through setTargetFragment gets the result; the static
	            // show helper sets none.
	            if(getTargetFragment() != null){
	            	// The data Intent passed back is the hosting activity's own intent; the
	            	// request details travel in MainFragment's static fields.
	            	getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
	            }
	            PedirTaxiDialog.this.dismiss();
	        }
	    });
	    builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {                      
	        @Override
	        public void onClick(View v) {
	        	// -1 marks both codes as unset, which sets a cancelled request apart from the
	        	// default 1 that setarValores writes.
	        	MainFragment.formaPagtoSelecionada = -1;
	        	MainFragment.tipoHoraAtendimento = -1;
	        	if(getTargetFragment() != null){
	        		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
	        	}
	            PedirTaxiDialog.this.dismiss();
	        }
	    });
	    return builder;
	}
	
	private void setupViewComponents(View view) {
		
		edtObservacao = (EditText) view.findViewById(R.id.editTextObs);
		rdHoraAtendimeneto = (RadioGroup)view.findViewById(R.id.rdHoraAtendimeneto);
		// Each change writes its code at once, so the value is already in MainFragment when the
		// positive button runs. A checked id other than the two buttons, such as -1 after
		// clearCheck, leaves the code as it was.
		rdHoraAtendimeneto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	       @Override
	       public void onCheckedChanged(RadioGroup group, int checkedId) {
	           // This will get the radiobutton that has changed in its check state
	           if (checkedId == R.id.rdImediato) {
	               Toast.makeText(PedirTaxiDialog.this.getActivity().getApplicationContext(),
	                   "Pedido será feito para agora.",
	                   Toast.LENGTH_SHORT).show();	               
	               MainFragment.tipoHoraAtendimento = 1;
	           } else if (checkedId == R.id.rdAgendado){
	        	   Toast.makeText(PedirTaxiDialog.this.getActivity().getApplicationContext(),
		                   "Pedido agendado. Favor informar o agendamento na próxima tela.", 
		                   Toast.LENGTH_SHORT).show();
	        	   MainFragment.tipoHoraAtendimento = 2;
	           }
	       }
	    });
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tab1 || v.getId() == R.id.tab2 || v.getId() == R.id.tab3){
			tab.setEnabled(true);
			tab = v;
			tab.setEnabled(false);		
		}
		else if(v.getId() == R.id.count1 || v.getId() == R.id.count2 || v.getId() == R.id.count3){
			count.setEnabled(true);
			count = v;
			count.setEnabled(false);
		}
	}
}
