/*
 * A dialog that edits a street, number, neighbourhood and city. Callers first store the current
 * values with setarValores, then open the dialog with show; build fills the fields from those
 * values and locks the city field. Confirming notifies the attached listener with code 0 and then
 * passes all four texts to MainFragment.setDados before closing. Cancelling just closes. onClick
 * keeps one tab view and one count view disabled as the current choice.
 */
package com.quanotix.taxi.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quanotix.taxidenicar.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class EditAdressDialog extends SimpleDialogFragment implements
    View.OnClickListener {

  private EditText edtLogradouro;
  private EditText edtNumero;
  private EditText edtBairro;
  private EditText edtCidade;

  /**
   * Static, so values set through setarValores reach the new instance that show creates. Every
   * instance shares them, the last call wins, and fields never set show null.
   */
  private static String logradouro;
  private static String numero;
  private static String bairro;
  private static String cidade;
  
  private View tab;

  private View count;

  public static void show(FragmentActivity activity) {
    new EditAdressDialog().show(activity.getSupportFragmentManager(), "Editar Endereço");
  }
  
  public static void setarValores (String logradouroParam,String numeroParam, String bairroParam, String cidadeParam){
	  logradouro = logradouroParam;
	  numero = numeroParam;
	  bairro=bairroParam;
	  cidade=cidadeParam;
  }

  @Override
  public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
	  
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.edit_adress, null);
    // The fields are filled here, so values stored after the dialog is built do not appear until
    // it is built again.
    setupViewComponents(v);

    builder.setTitle(R.string.edit_adress, R.drawable.ic_search_black);
    builder.setView(v);
    

    builder.setPositiveButton(R.string.reserve, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
    	  
        final ISimpleDialogListener listener = getDialogListener();
        if (listener != null) {
          // Fires before setDados, so the listener runs while MainFragment still holds the
          // previous values.
          listener.onPositiveButtonClicked(0);
        }
        // The city field is disabled, so its text is the value given to setarValores unless other
        // code changes it.
        MainFragment.setDados(edtLogradouro.getText().toString(), edtNumero.getText().toString(), edtBairro.getText().toString(), edtCidade.getText().toString());
        
        dismiss();
      }
    });
    builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    return builder;
  }

  private void setupViewComponents(View v) {
    edtLogradouro = (EditText) v.findViewById(R.id.editTextLogradouro);
    edtLogradouro.setText(logradouro);
    edtNumero = (EditText) v.findViewById(R.id.editTextNumero);
    edtNumero.setText(numero);
    edtBairro = (EditText) v.findViewById(R.id.editTextBairro);
    edtBairro.setText(bairro);
    edtCidade = (EditText) v.findViewById(R.id.editTextCidade);
    edtCidade.setText(cidade);
    edtCidade.setEnabled(false);
    
    
  }

  @Override
  public void onClick(View clickedView) {
    // Re-enables the previously selected view of the group, stores the clicked one and disables
    // it, so one view per group stays disabled as the selection.
    if (clickedView.getId() == R.id.tab1 || clickedView.getId() == R.id.tab2 ||
        clickedView.getId() == R.id.tab3) {
      tab.setEnabled(true);
      tab = clickedView;
      tab.setEnabled(false);
    } else if (clickedView.getId() == R.id.count1
        || clickedView.getId() == R.id.count2
        || clickedView.getId() == R.id.count3) {
      count.setEnabled(true);
      count = clickedView;
      count.setEnabled(false);
    }
  }
}
