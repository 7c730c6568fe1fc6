/*
 * Mutable holder of authentication state tied to one ZenveriaActivity; a new instance starts out
 * as not needing authentication and already authenticated, with no content source or context.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;

/*package*/class AuthenticateInfo{
		
		final ZenveriaActivity activity;
		
		public boolean needsToAuthenticate;
		public boolean isAuthenticated;		
		public ContentSource contentSource;
		public ContextId contextId;
				
		AuthenticateInfo(ZenveriaActivity activity){
			this.activity = activity;
			
			needsToAuthenticate = false;
			isAuthenticated = true;
		}	
	}
