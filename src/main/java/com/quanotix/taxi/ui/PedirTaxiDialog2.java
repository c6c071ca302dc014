/*
 * Requests a taxi with a platform DialogFragment whose own OK and Cancel buttons are in the
 * pedir_taxi layout. Each time the view is created, the payment, time and service-type codes in
 * MainFragment are reset to 1, and the time radio group then sets 1 or 2. OK checks the minimum
 * fare and the destination, then writes a summary string, the destination and the fare text into
 * MainFragment, reports RESULT_OK and dismisses; Cancel reports RESULT_CANCELED. Both buttons call
 * the target fragment without a null check, so a target must be set with setTargetFragment before
 * the dialog is shown.
 */
package com.quanotix.taxi.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quanotix.taxi.utils.NumberTextWatcher;
import com.quanotix.taxidenicar.R;

public class PedirTaxiDialog2 extends DialogFragment {
	private boolean m_status;
	private EditText edtObservacao;
	private EditText edtValorMinimo;
	private EditText edtDestino;
	
	private RadioGroup rdHoraAtendimeneto;
	private RadioGroup rdFormaPagto;
	private RadioGroup rdTipoServico;
	View.OnClickListener onCancel = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			m_status = false;
        	getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
            dismiss();
		}
	};
	View.OnClickListener onOK = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			m_status = true;
			boolean validate = true;
            // The three checks run in order and only the first failure is shown: empty fare, then
            // fare below 6, then empty destination.
            if(edtValorMinimo.getText().toString().equals("")){
            	Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
	                    "Favor informar o valor mínimo que deseja pagar!", Toast.LENGTH_SHORT);
                toast.show();
                validate = false;
            } 
            else{
            	Float valorFloat;
	    		// Strips the currency sign and turns the decimal comma into a point: 'R$ 6,00'
	    		// becomes ' 6.00', which parses to 6.0 and passes, while '5,99' gives 5.99 and is
	    		// rejected.
	    		String valor = edtValorMinimo.getText().toString().replace("R$", "").
	    				replace(",", ".");
	    		try{
	    			valorFloat = Float.parseFloat(valor);
	    		}
	    		catch (Exception e) {
	    			valorFloat = 0f;
				}
    			
    			if(valorFloat < 6){
	    			Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
		                    "O valor mínimo deve ser de pelo menos R$ 6,00!", Toast.LENGTH_LONG);
	                toast.show();
	                validate = false;
	    		}
    			else if(edtDestino.getText().toString().equals("")){
    				Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
		                    "Favor informar o seu destino!", Toast.LENGTH_SHORT);
	                toast.show();
	                validate = false;
    			}		    			
            }
            if(validate){	            
	            String observacoes = "";
	            // Builds the summary with two-space separators. The value '10', notes 'troco' and
	            // destination 'Centro' give 'Valor:10  Obs:troco  Destino:Centro', and empty notes
	            // leave out the Obs part.
	            observacoes = "Valor:" + edtValorMinimo.getText().toString(); 
    			
    			if(! edtObservacao.getText().toString().equals("")){
	    			observacoes = observacoes + "  Obs:" + edtObservacao.getText().toString();  					
	    		}
	    		MainFragment.observacoes = observacoes + "  Destino:" + edtDestino.getText().toString();
	            MainFragment.destino = edtDestino.getText().toString();
	            // The fare is stored as the raw field text, not as the parsed number.
	            MainFragment.valorMinimo = edtValorMinimo.getText().toString();
	        	getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
	            dismiss();
            }
			
		}
	};
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// These run on every onCreateView, so a recreated dialog starts again from code 1 whatever
		// was picked before.
		MainFragment.formaPagtoSelecionada = 1;		
		MainFragment.tipoHoraAtendimento = 1;
		MainFragment.tipoServico = 1;
		View view = inflater.inflate(R.layout.pedir_taxi, container, false);		
		Button Cancel = (Button) view.findViewById(R.id.Cancel);
		Cancel.setOnClickListener(onCancel);

		Button OK = (Button) view.findViewById(R.id.OK);
		OK.setOnClickListener(onOK);
		
		edtObservacao = (EditText) view.findViewById(R.id.editTextObs);
		edtDestino = (EditText) view.findViewById(R.id.editTextDestino); 
		edtValorMinimo = (EditText) view.findViewById(R.id.editTextValorMinimo);
		edtValorMinimo.addTextChangedListener(new NumberTextWatcher(edtValorMinimo, "#,###"));
		
		rdHoraAtendimeneto = (RadioGroup)view.findViewById(R.id.rdHoraAtendimeneto);
		rdHoraAtendimeneto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	       @Override
	       public void onCheckedChanged(RadioGroup group, int checkedId) {
	           // This will get the radiobutton that has changed in its check state
	           if (checkedId == R.id.rdImediato) {
	               Toast.makeText(PedirTaxiDialog2.this.getActivity().getApplicationContext(),
	                   "Pedido será feito para agora.",
	                   Toast.LENGTH_SHORT).show();	               
	               MainFragment.tipoHoraAtendimento = 1;
	           } else if (checkedId == R.id.rdAgendado){
	        	   Toast.makeText(PedirTaxiDialog2.this.getActivity().getApplicationContext(),
		                   "Pedido agendado. Favor informar o dia e a hora na próxima tela.", 
		                   Toast.LENGTH_SHORT).show();
	        	   MainFragment.tipoHoraAtendimento = 2;
	           }
	       }
	    });
		
		getDialog().setTitle("Solicitar Atendimento");
		
		return view;		
	}
}
