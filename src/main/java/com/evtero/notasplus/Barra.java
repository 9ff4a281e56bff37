/*
 * Styles an activity's action bar and picks the home logo by license state. The constructor only
 * stores the context, the back-arrow flag and the license; callers such as Backup call estiloBarra
 * only on Android 3.0 or later, then resteoLogo. Both methods cast the context to Activity.
 */
package com.evtero.notasplus;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageView;

public class Barra {
	
	private Context miContexto;
	private boolean atrasActivo;
	private Licencia miLicencia;
	
	public Barra(Context basicoContext,boolean atras,Licencia permisos){
		miContexto=basicoContext;
		atrasActivo=atras;
		miLicencia=permisos;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void estiloBarra(){
		ActionBar actionBar=((Activity) miContexto).getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        
        // The up arrow shows only when the caller asked for a back action.
        if(atrasActivo){
	        actionBar.setDisplayHomeAsUpEnabled(true);	              							//Este botón me añade una flechita al logo de la aplicación
        }
        
        actionBar.setBackgroundDrawable(miContexto.getResources().getDrawable(R.drawable.anillas_actionbar));
	}
	
	public void resteoLogo(){
		 // On 3.0+ the logo is the system home view; otherwise the layout's own botHome button,
		 // which must exist.
		 if(VersionAndroid.isAndroid30()){
		 	ImageView logo=(ImageView)((Activity) miContexto).findViewById(android.R.id.home);
		 	if(miLicencia.tengoLicencia()){
		 		logo.setImageDrawable(miContexto.getResources().getDrawable(R.drawable.top_home));
		 	}else{
		 		logo.setImageDrawable(miContexto.getResources().getDrawable(R.drawable.top_home_no_plus));
		 	}
		}else{
			Button logo=(Button)((Activity) miContexto).findViewById(R.id.botHome);
			if(miLicencia.tengoLicencia()){
				logo.setBackgroundDrawable(miContexto.getResources().getDrawable(R.drawable.top_home));
			}else{
				logo.setBackgroundDrawable(miContexto.getResources().getDrawable(R.drawable.top_home_no_plus));
			}
		}
	}

}
