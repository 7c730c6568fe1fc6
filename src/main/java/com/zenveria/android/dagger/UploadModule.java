/*
 * Supplies the upload stack to the dependency graph: an UploadManager, an AmazonS3 client that
 * gets its credentials from a Cognito identity pool, and a TransferUtility built on that client.
 * When the zenveria.aws.url system property is set, the Cognito Identity client and the S3 client
 * are both pointed at that base URL. Otherwise the client uses the US East 1 region. The
 * TransferUtility receives the provided AmazonS3 as a parameter, so it transfers through whichever
 * endpoint provideAmazonS3 picked.
 */
package com.zenveria.android.dagger;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.zenveria.android.IZenveria;
import com.zenveria.android.upload.UploadManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UploadModule {

    /**
     * Identity pool used by both branches of provideAmazonS3.
     */
    private static final String AWSIdentityPoolId = "us-east-1:00000000-0000-0000-0000-000000000000";
    /** Java system property: the base URL of a stand-in for Cognito Identity and S3 (unset: the AWS hosts). */
    public static final String AWS_URL_PROPERTY = "zenveria.aws.url";

    @Provides @Singleton
    public UploadManager provideUploadManager(){
        return new UploadManager();
    }

    @Provides @Singleton
    public AmazonS3 provideAmazonS3(IZenveria zenveria) {
        final String awsUrl = System.getProperty(AWS_URL_PROPERTY);
        // Any non-null value of the property selects the custom endpoint, for identity and S3
        // alike.
        if (awsUrl != null) {
            AmazonCognitoIdentityClient cognitoClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
            cognitoClient.setEndpoint(awsUrl);
            AmazonS3Client s3Client = new AmazonS3Client(new CognitoCachingCredentialsProvider(zenveria.getContext(),
                    null, AWSIdentityPoolId, null, null, cognitoClient, null));
            s3Client.setEndpoint(awsUrl);
            // Path-style access puts the bucket name in the URL path instead of the host name, so
            // every request goes to the one configured host.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            return s3Client;
        }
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
