package com.zenveria.android.dagger;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.zenveria.android.IZenveria;
import com.zenveria.android.upload.UploadManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UploadModule {

    private static final String AWSIdentityPoolId = "us-east-1:00000000-0000-0000-0000-000000000000";

    @Provides @Singleton
    public UploadManager provideUploadManager(){
        return new UploadManager();
    }

    @Provides @Singleton
    public AmazonS3 provideAmazonS3(IZenveria zenveria) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                zenveria.getContext(),
                AWSIdentityPoolId,
                Regions.US_EAST_1);

        return new AmazonS3Client(credentialsProvider);
    }

    @Provides @Singleton
    public TransferUtility provideTransferUtility(AmazonS3 amazonS3, IZenveria zenveria){
        return new TransferUtility(amazonS3, zenveria.getContext());
    }

}
