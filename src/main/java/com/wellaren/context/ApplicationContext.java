/*
 * Builds the app-wide objects once at start: the image library, the settings, the forum service
 * and the credential store. Activities reach them by casting their application.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.data.model.ForumModule;
import com.wellaren.service.ForumService;

/**
 * The app: holds the settings, the forum service with the settings' forum module, and the stored
 * credentials.
 */
public class ApplicationContext extends Application {
   public MetadataManager metadataManager;
   public ForumService forumService;
   public CredentialStore credentialStore;

   @Override
   public void onCreate() {
      super.onCreate();
      // Fresco's native modules are not shipped: images go through Java memory and decoders.
      Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
      this.metadataManager = new MetadataManager(this);
      this.forumService = new ForumService();
      // This must follow the settings load. It creates the settings' forum module now and copies
      // its URL and people switch onto it, so every later getModule with that id returns this
      // configured object.
      ForumModule module = this.forumService.getModule(this.metadataManager.metadata.forumModuleId);
      module.url = this.metadataManager.metadata.forumUrl;
      module.peopleDisabled = this.metadataManager.metadata.forumPeopleDisabled;
      this.credentialStore = new CredentialStore(this);
   }
}
